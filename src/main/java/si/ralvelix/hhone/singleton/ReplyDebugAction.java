/*
 * Success callback for a WAMP Reply. It logs one debug line and sets the caller's one-element
 * successFlag to true without reading the reply's content; the array lets the creator read the
 * outcome afterwards.
 */
package si.ralvelix.hhone.singleton;

import rx.functions.Action1;

import si.ralvelix.hhone.events.BooleanHolder;

import ws.wamp.jawampa.Reply;

class ReplyDebugAction implements Action1<Reply> {
    final GStreamerManagement manager;
    final boolean[] successFlag;

    @Override
    public void call(Reply reply) {
        GStreamerManagement.logger.debug(BooleanHolder.decode(""));
        successFlag[0] = true;
    }

    ReplyDebugAction(GStreamerManagement gStreamerManagement, boolean[] successFlag) {
        this.manager = gStreamerManagement;
        this.successFlag = successFlag;

    }
}
