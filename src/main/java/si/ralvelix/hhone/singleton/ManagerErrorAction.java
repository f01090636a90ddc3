/*
 * Error callback for SessionManager subscriptions. It only logs the throwable's message as a
 * warning through the SessionManager logger; it changes no session state and does not rethrow.
 */
package si.ralvelix.hhone.singleton;

import rx.functions.Action1;

import si.ralvelix.hhone.events.ReceivePresentationErrorEvent;

class ManagerErrorAction implements Action1<Throwable> {
    final SessionManager manager;

    @Override
    public void call(Throwable throwable) {
        SessionManager.logger.warn(new StringBuilder()
                .insert(0, ReceivePresentationErrorEvent.decode(""))
                .append(throwable.getMessage()).toString());
    }

    ManagerErrorAction(SessionManager sessionManager) {
        this.manager = sessionManager;
    }
}
