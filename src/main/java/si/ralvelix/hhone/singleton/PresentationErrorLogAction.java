/*
 * Error callback that hands the whole Throwable to the SessionManager logger at error level; it
 * changes no state and raises no flag.
 */
package si.ralvelix.hhone.singleton;

import rx.functions.Action1;

import si.ralvelix.hhone.events.ReceivePresentationErrorEvent;

class PresentationErrorLogAction implements Action1<Throwable> {
    final SessionManager manager;

    @Override
    public void call(Throwable throwable) {
        SessionManager.logger.error(ReceivePresentationErrorEvent.decrypt(""), throwable);
    }

    PresentationErrorLogAction(SessionManager manager) {
        this.manager = manager;
    }
}
