/*
 * Success callback tied to an ErrorContext. On any Reply it logs one info line through the
 * GStreamerManagement logger and sets the shared one-element successFlag to true, without reading
 * the reply itself.
 */
package si.ralvelix.hhone.singleton;

import rx.functions.Action1;

import si.ralvelix.hhone.events.ReceivePresentationErrorEvent;

import ws.wamp.jawampa.Reply;

class ReplySuccessAction implements Action1<Reply> {
    final ErrorContext manager;
    final boolean[] successFlag;

    @Override
    public void call(Reply reply) {
        GStreamerManagement.logger.info(ReceivePresentationErrorEvent.decode(""));
        successFlag[0] = true;
    }

    ReplySuccessAction(ErrorContext streamErrorContext, boolean[] successFlag) {
        this.manager = streamErrorContext;
        this.successFlag = successFlag;
    }
}
