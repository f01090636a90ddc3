/*
 * Error callback, built with a ReadyContext, that warns through GStreamerManagement's logger with
 * the failure message. It then sets the shared finished flag to true so the waiting code knows the
 * step is over.
 */
package si.ralvelix.hhone.singleton;

import rx.functions.Action1;

import si.ralvelix.hhone.events.ReceivePresentationErrorEvent;

class PresentationErrorFlagAction implements Action1<Throwable> {
    final boolean[] finished;
    final ReadyContext context;

    @Override
    public void call(Throwable throwable) {
        GStreamerManagement.logger.warn(new StringBuilder().append(ReceivePresentationErrorEvent.decrypt(""))
                                                           .append(throwable.getMessage()).toString());
        // Only finished[0] is written; the context is kept but not read here.
        this.finished[0] = true;
    }

    PresentationErrorFlagAction(ReadyContext context, boolean[] finished) {
        this.context = context;
        this.finished = finished;
    }
}
