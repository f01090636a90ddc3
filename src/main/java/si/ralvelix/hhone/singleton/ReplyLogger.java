/*
 * Reply callback that only logs a fixed info message. Both the reply and the stored manager are
 * ignored.
 */
package si.ralvelix.hhone.singleton;

import rx.functions.Action1;

import si.ralvelix.hhone.events.MessageDecoder;

import ws.wamp.jawampa.Reply;

class ReplyLogger implements Action1<Reply> {
    final SessionManager manager;
    ReplyLogger(SessionManager sessionManager) {
        manager = sessionManager;
    }

    @Override
    public void call(Reply reply) {
        SessionManager.logger.info(MessageDecoder.decrypt(""));
    }
}
