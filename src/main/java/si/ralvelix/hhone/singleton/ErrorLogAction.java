package si.ralvelix.hhone.singleton;

import rx.functions.Action1;

import si.ralvelix.hhone.events.MultipresentationEvent;

class ErrorLogAction implements Action1<Throwable> {
    final SessionManager manager;

    @Override
    public void call(Throwable th) {
        SessionManager.logger.error(MultipresentationEvent.decrypt(""), th);
    }

    ErrorLogAction(SessionManager manager) {
        this.manager = manager;
    }
}
