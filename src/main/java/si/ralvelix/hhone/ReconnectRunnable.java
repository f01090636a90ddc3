/*
 * Tries to start mirroring with the activity's transmission parameters. If the manager reports
 * failure, it logs, stops screen sharing, and posts a toast request to the main thread. A
 * successful start does nothing further.
 */
package si.ralvelix.hhone;

import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.events.UserInterfaceEvent;
import si.ralvelix.hhone.utils.UtilText;

class ReconnectRunnable implements Runnable {

    final MainActivity activity;

    public void run() {

        boolean started = activity.gstreamerManager.startMirroring(activity.transmissionParameters);
        if (!started) {
            MainActivity.log.info(AppText.decode(""));
            activity.stopScreenShare();

            EventBus.postOnMainThread(new UserInterfaceEvent(UserInterfaceEvent.UserInterfaceEventType.SHOW_TOAST, UtilText.decode("")));
        }

    }

    ReconnectRunnable(MainActivity activity) {
        this.activity = activity;
    }
}
