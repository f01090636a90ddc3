/*
 * Polls every 250 ms while the pipeline is STARTING and the activity is neither resumed nor left
 * by back press. The same three conditions are checked again after the loop: if they still hold, a
 * PIPELINE_TIMEOUT event goes to the main thread; otherwise the wait time is logged.
 */
package si.ralvelix.hhone;

import java.util.concurrent.TimeUnit;

import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.events.EventMessages;
import si.ralvelix.hhone.events.UserInteractionEvent;
import si.ralvelix.hhone.singleton.GStreamerManagement;
import si.ralvelix.hhone.utils.UtilMessages;

/**
 * Waits up to two minutes for the mirroring pipeline to leave its starting state.
 */
class WaitPipelineRunnable implements Runnable {

    final MainActivity activity;

    public void run() {

        MainActivity.log.info(EventMessages.decode(""));

        int n = 0;
        // 120*4 polls of 250 ms each make 120 seconds; n reaching 480 ends the loop.
        while (n < 120*4 && !activity.isResumed && !activity.backPressed
                && activity.gstreamerManager.mirrorSendingPipelineState.equals(GStreamerManagement.PipelineState.STARTING))
        {
            try {
                // An interrupted sleep is skipped, but n still increments, so interrupts shorten
                // the wait.
                TimeUnit.MILLISECONDS.sleep(250);
                MainActivity.log.info(UtilMessages.decode("") + n);
            } catch (InterruptedException e) {
                // skip sleep
            }

            // While messageReceived is true, n falls back to 1 on every poll, so the loop never
            // times out.
            if (activity.appState.messageReceived) n = 0;
            n += 1;
        }

        if (!activity.isResumed && !activity.backPressed && activity.gstreamerManager.mirrorSendingPipelineState.equals(GStreamerManagement.PipelineState.STARTING)) {
            MainActivity.log.info(EventMessages.decode(""));
            EventBus.postOnMainThread(new UserInteractionEvent(UserInteractionEvent.UserInteractionEventType.PIPELINE_TIMEOUT));
        } else {
            // 0.250 * n gives seconds, e.g. 8 polls log 2.0; after a reset it counts only the
            // polls since then.
            MainActivity.log.info(UtilMessages.decode("") + (0.250 * n) + EventMessages.decode(""));
        }

    }

    WaitPipelineRunnable(MainActivity activity) {
        this.activity = activity;
    }
}
