/*
 * Stops the GStreamer management while holding the shared static lock, with a log line before and
 * after. The stop therefore cannot overlap other code that takes the same lock.
 */
package si.ralvelix.hhone.singleton;

import si.ralvelix.hhone.events.BooleanHolder;
import si.ralvelix.hhone.events.UserInteractionEvent;

class GStreamerStopTask implements Runnable {
    final GStreamerManagement management;

    GStreamerStopTask(GStreamerManagement gStreamerManagement) {
        management = gStreamerManagement;
    }

    @Override
    public void run() {
        GStreamerManagement.lock.lock();
        GStreamerManagement.logger.info(UserInteractionEvent.decrypt(""));
        management.stop();
        GStreamerManagement.lock.unlock();
        GStreamerManagement.logger.info(BooleanHolder.decrypt(""));
    }
}
