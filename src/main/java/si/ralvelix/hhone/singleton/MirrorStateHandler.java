/*
 * Success callback for a WAMP reply. It marks the mirror sending pipeline as PLAYING and raises
 * both of the builder's flags.
 */
package si.ralvelix.hhone.singleton;

import rx.functions.Action1;

import si.ralvelix.hhone.events.LabelDecoder;

import ws.wamp.jawampa.Reply;

class MirrorStateHandler implements Action1<Reply> {
    final PresentationConfigBuilder owner;
    MirrorStateHandler(PresentationConfigBuilder builder) {
        owner = builder;
    }

    @Override
    public void call(Reply reply) {
        GStreamerManagement.logger.debug(LabelDecoder.decrypt(""));
        owner.management.mirrorSendingPipelineState = GStreamerManagement.PipelineState.PLAYING;
        // The builder's failure paths set this slot false, so true here means success.
        owner.errorFlag[0] = true;
        owner.doneFlag[0] = true;
    }
}
