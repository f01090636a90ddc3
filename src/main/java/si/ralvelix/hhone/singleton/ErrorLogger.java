/*
 * Error callback that logs the throwable's message as a warning and counts down the shared latch.
 * A thread waiting on that latch is therefore released even when the operation fails.
 */
package si.ralvelix.hhone.singleton;

import java.util.concurrent.CountDownLatch;

import rx.functions.Action1;

import si.ralvelix.hhone.utils.SessionInfo;

class ErrorLogger implements Action1<Throwable> {
    final CountDownLatch latch;
    final GStreamerManagement management;

    ErrorLogger(GStreamerManagement gStreamerManagement, CountDownLatch countDownLatch) {
        management = gStreamerManagement;
        latch = countDownLatch;
    }

    @Override
    public void call(Throwable throwable) {
        GStreamerManagement.logger.warn(SessionInfo.decode("") + throwable.getMessage());
        latch.countDown();
    }
}
