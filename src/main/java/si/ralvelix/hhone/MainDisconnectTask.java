/*
 * Runnable that stops the presenter mirror through the activity's GStreamer manager and then asks
 * the UI to refresh.
 */
package si.ralvelix.hhone;

import si.ralvelix.hhone.events.DiscoveryEvent;
import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.events.UserInterfaceEvent;
import si.ralvelix.hhone.utils.RoomInfo;

class MainDisconnectTask implements Runnable {
    final MainActivity activity;

    @Override
    public void run() {
        try {
            MainActivity.log.info(DiscoveryEvent.decrypt(""));
            activity.gstreamerManager.stopPresenterMirror();
        } catch (Exception e) {
            // Any exception from stopping is logged with its message and swallowed.
            MainActivity.log.info(RoomInfo.decrypt("") + e.getMessage());
        }
        // The refresh event is posted whether or not stopping succeeded.
        EventBus.postOnMainThread(new UserInterfaceEvent(UserInterfaceEvent.UserInterfaceEventType.REFRESH));
    }

    MainDisconnectTask(MainActivity act) {
        activity = act;
    }
}
