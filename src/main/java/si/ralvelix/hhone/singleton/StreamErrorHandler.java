/*
 * Error callback paired with PipelineReadyAction for a StreamStartAction. It logs the failure as a
 * warning, clears the owner's runningFlag and then raises doneFlag, so a start that has finished
 * by failing reads as not running.
 */
package si.ralvelix.hhone.singleton;

import rx.functions.Action1;

import si.ralvelix.hhone.events.BooleanHolder;

class StreamErrorHandler implements Action1<Throwable> {
    final StreamStartAction owner;

    @Override
    public void call(Throwable throwable) {
        GStreamerManagement.logger.warn(new StringBuilder()
                .insert(0, BooleanHolder.decode(""))
                .append(throwable.getMessage()).toString());
        owner.runningFlag[0] = false;
        owner.doneFlag[0] = true;
    }

    StreamErrorHandler(StreamStartAction streamStartAction) {
        this.owner = streamStartAction;
    }
}
