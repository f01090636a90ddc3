/*
 * Background wait on the TV side for the activity to resume. It polls every half second for up to
 * 240 ticks, about 120 seconds, and posts a DISCONNECT when the wait ends without a resume while
 * the mirror sending pipeline is stopped.
 */
package si.ralvelix.hhone;

import si.ralvelix.hhone.events.BitmapHolder;
import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.events.ReceivePresentationErrorEvent;
import si.ralvelix.hhone.events.UserInteractionEvent;
import si.ralvelix.hhone.singleton.GStreamerManagement;

class WaitForMirrorTask implements Runnable {
    final TvActivity activity;

    @Override
    public void run() {
        TvActivity.logger.info(ReceivePresentationErrorEvent.decrypt(""));
        int t;
        // The loop ends early as soon as the activity reports resumed.
        for(t = 0; t < 240 && activity.resumed == false; t++) {
            try {
                Thread.sleep(500);
                TvActivity.logger.info(BitmapHolder.decrypt("") + t);
            } catch (InterruptedException e) { }
            if (activity.appConfig.messageReceived) {
                // The loop's t++ then makes t equal 1, so each received message grants about 239
                // more ticks. While the flag stays true, the count never reaches 240.
                t = 0;
                // start the wait over while the flag is set
            }
        }
        // If the wait times out but the sending pipeline is not STOPPED, no disconnect is sent and
        // only the elapsed time is logged.
        if (activity.resumed == false && activity.streamManager.mirrorSendingPipelineState.equals(GStreamerManagement.PipelineState.STOPPED)) {
            TvActivity.logger.info(ReceivePresentationErrorEvent.decrypt(""));
            EventBus.postOnMainThread(new UserInteractionEvent(UserInteractionEvent.UserInteractionEventType.DISCONNECT));
        } else {
            // Elapsed seconds are t times 0.5. For example, a timeout at t = 240 logs 120.0.
            TvActivity.logger.info(BitmapHolder.decrypt("") + t * 0.5 + ReceivePresentationErrorEvent.decrypt(""));
        }
    }

    WaitForMirrorTask(TvActivity act) {
        activity = act;
    }
}
