/*
 * RxJava error callback that passes each Throwable, not just its message, to the SessionManager
 * logger at error level.
 */
package si.ralvelix.hhone.singleton;

import rx.functions.Action1;

import si.ralvelix.hhone.events.MultipresentationEvent;

class ErrorLogAction implements Action1<Throwable> {
    final SessionManager manager;

    @Override
    public void call(Throwable throwable) {
        SessionManager.logger.error(MultipresentationEvent.decrypt(""), throwable);
    }

    ErrorLogAction(SessionManager manager) {
        this.manager = manager;
    }
}
