/*
 * Runnable that makes sure the presenter mirror is shown, holding the shared static
 * showPresenterMirrorMutex so that concurrent restarts run one after another. It resets the
 * consecutive-failure counter, starts the mirror only if it is not already shown, and posts a UI
 * refresh.
 */
package si.ralvelix.hhone;

import si.ralvelix.hhone.events.ByteStringDecoder;
import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.events.UserInterfaceEvent;
import si.ralvelix.hhone.singleton.GStreamerManagement;

class MainMirrorRestartTask implements Runnable {
    final MainActivity activity;

    @Override
    public void run() {
        // The lock is taken before the try, so the finally block only unlocks a mutex this thread
        // actually holds.
        GStreamerManagement.showPresenterMirrorMutex.lock();
        try {
            MainActivity.log.info(UserInterfaceEvent.decrypt(""));
            // The counter is reset before the attempt, even when the mirror turns out to be shown
            // already.
            activity.gstreamerManager.showPresenterMirrorConsecutiveFailsCounter = 0;
            if (!activity.gstreamerManager.isPresenterMirrorShown()) {
                MainActivity.log.info(ByteStringDecoder.decrypt(""));
                activity.gstreamerManager.showPresenterMirror();
                MainActivity.log.info(UserInterfaceEvent.decrypt(""));
            }
            MainActivity.log.info(ByteStringDecoder.decrypt(""));
            // The refresh is inside the try, so it is skipped if showing the mirror throws.
            EventBus.postOnMainThread(new UserInterfaceEvent(UserInterfaceEvent.UserInterfaceEventType.REFRESH));
        } catch (Exception e) {
            MainActivity.log.info(UserInterfaceEvent.decrypt("") + e.getMessage());
        } finally {
            // The mutex is released on both the normal and the exception path.
            GStreamerManagement.showPresenterMirrorMutex.unlock();
        }
    }

    MainMirrorRestartTask(MainActivity act) {
        activity = act;
    }
}
