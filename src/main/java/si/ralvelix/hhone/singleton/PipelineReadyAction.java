/*
 * Success callback for the stream-start reply. It logs at debug level, marks the owning
 * StreamStartAction as running and sets the management's video pipeline state to RUNNING. It
 * raises doneFlag last, after the result has been written.
 */
package si.ralvelix.hhone.singleton;

import rx.functions.Action1;

import si.ralvelix.hhone.utils.ViewNode;

import ws.wamp.jawampa.Reply;

class PipelineReadyAction implements Action1<Reply> {
    final StreamStartAction owner;

    @Override
    public void call(Reply reply) {
        GStreamerManagement.logger.debug(ViewNode.decode(""));
        owner.runningFlag[0] = true;
        owner.management.videoPipelineState = GStreamerManagement.PipelineState.RUNNING;
        owner.doneFlag[0] = true;
    }

    PipelineReadyAction(StreamStartAction streamStartAction) {
        this.owner = streamStartAction;
    }
}
