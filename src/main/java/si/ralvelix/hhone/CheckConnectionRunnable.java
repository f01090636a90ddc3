/*
 * Asks the activity's GStreamer manager whether it is connected; if not, logs the fact and calls
 * reconnect, otherwise it does nothing.
 */
package si.ralvelix.hhone;

import si.ralvelix.hhone.events.EventText;

class CheckConnectionRunnable implements Runnable {

    final MainActivity activity;

    public void run() {

        if (!activity.gstreamerManager.isConnected()) {
            MainActivity.log.info(EventText.decode(""));
            activity.gstreamerManager.reconnect();
        }

    }

    CheckConnectionRunnable(MainActivity activity) {
        this.activity = activity;
    }
}
