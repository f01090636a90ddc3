/*
 * Stops the GStreamer pipeline, logging any failure instead of rethrowing it. It then always posts
 * a REFRESH interface event followed by a new ByteStringDecoder instance to the main thread.
 * Because the posts come after the try block, listeners hear of the stop even when stopping
 * failed.
 */
package si.ralvelix.hhone;

import si.ralvelix.hhone.events.BooleanHolder;
import si.ralvelix.hhone.events.ByteStringDecoder;
import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.events.UserInterfaceEvent;

class StopRunnable implements Runnable {

    final MainActivity activity;

    public void run() {

        try {
            MainActivity.log.info(ByteStringDecoder.decode(""));
            activity.gstreamerManager.stopPipeline();
        }catch (Exception ex) {
            MainActivity.log.info(BooleanHolder.decode("") + ex.getMessage());
        };

        EventBus.postOnMainThread(new UserInterfaceEvent(UserInterfaceEvent.UserInterfaceEventType.REFRESH));
        EventBus.postOnMainThread(new ByteStringDecoder());

    }

    StopRunnable(MainActivity activity) {
        this.activity = activity;
    }
}
