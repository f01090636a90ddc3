/*
 * Reply callback for a WAMP call that logs at debug level and counts the latch down once,
 * releasing threads waiting on it. The reply's content is never read.
 */
package si.ralvelix.hhone.singleton;

import java.util.concurrent.CountDownLatch;

import rx.functions.Action1;

import si.ralvelix.hhone.events.MenuEvent;

import ws.wamp.jawampa.Reply;

class ReplyLatchAction implements Action1<Reply> {
    final CountDownLatch latch;
    final GStreamerManagement management;

    @Override
    public void call(Reply reply) {
        GStreamerManagement.logger.debug(MenuEvent.decrypt(""));
        this.latch.countDown();

    }

    ReplyLatchAction(GStreamerManagement gStreamerManagement, CountDownLatch countDownLatch) {
        this.management = gStreamerManagement;
        this.latch = countDownLatch;
    }
}
