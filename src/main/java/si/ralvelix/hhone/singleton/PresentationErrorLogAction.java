package si.ralvelix.hhone.singleton;

import rx.functions.Action1;

import si.ralvelix.hhone.events.ReceivePresentationErrorEvent;

class PresentationErrorLogAction implements Action1<Throwable> {
    final SessionManager manager;

    @Override
    public void call(Throwable th) {
        SessionManager.logger.error(ReceivePresentationErrorEvent.decrypt(""), th);
    }

    PresentationErrorLogAction(SessionManager manager) {
        this.manager = manager;
    }
}
