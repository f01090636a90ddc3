package si.ralvelix.hhone.singleton;

import java.util.concurrent.CountDownLatch;

import rx.functions.Action1;

import si.ralvelix.hhone.utils.SessionInfo;

class ErrorLogger implements Action1<Throwable> {
    final CountDownLatch latch;
    final GStreamerManagement management;

    ErrorLogger(GStreamerManagement gStreamerManagement, CountDownLatch l) {
        management = gStreamerManagement;
        latch = l;
    }

    @Override
    public void call(Throwable t) {
        GStreamerManagement.logger.warn(SessionInfo.decode("") + t.getMessage());
        latch.countDown();
    }
}
