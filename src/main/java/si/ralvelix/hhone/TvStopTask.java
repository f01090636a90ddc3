/*
 * Runnable that stops both TV streaming pipelines, first listening and then sending. It then posts
 * a UI refresh and a second event object on the main thread.
 */
package si.ralvelix.hhone;

import si.ralvelix.hhone.events.ByteStringDecoder;
import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.events.KeyStringDecoder;
import si.ralvelix.hhone.events.UserInterfaceEvent;

class TvStopTask implements Runnable {
    final TvActivity activity;

    @Override
    public void run() {
        try {
            TvActivity.logger.info(UserInterfaceEvent.decrypt(""));
            try {
                // Thanks to the finally block, the send pipeline is still stopped when stopping
                // the listen pipeline throws. If both throw, the later exception is the one caught
                // and logged.
                activity.streamManager.stopListenPipeline();
            } finally {
                activity.streamManager.stopSendPipeline();
            }
        } catch (Exception e) {
            TvActivity.logger.info(KeyStringDecoder.decrypt("") + e.getMessage());
        }
        // Both posts happen whether or not stopping failed.
        EventBus.postOnMainThread(new UserInterfaceEvent(UserInterfaceEvent.UserInterfaceEventType.REFRESH));
        EventBus.postOnMainThread(new ByteStringDecoder());
    }

    TvStopTask(TvActivity act) {
        activity = act;
    }
}
