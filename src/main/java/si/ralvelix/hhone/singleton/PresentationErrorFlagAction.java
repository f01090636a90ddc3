package si.ralvelix.hhone.singleton;

import rx.functions.Action1;

import si.ralvelix.hhone.events.ReceivePresentationErrorEvent;

class PresentationErrorFlagAction implements Action1<Throwable> {
    final boolean[] finished;
    final ReadyContext context;

    @Override
    public void call(Throwable th) {
        GStreamerManagement.logger.warn(new StringBuilder().insert(0, ReceivePresentationErrorEvent.decrypt(""))
                                                           .append(th.getMessage()).toString());
        this.finished[0] = true;
    }

    PresentationErrorFlagAction(ReadyContext context, boolean[] zArr) {
        this.context = context;
        this.finished = zArr;
    }
}
