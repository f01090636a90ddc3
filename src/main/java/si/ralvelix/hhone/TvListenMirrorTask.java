/*
 * TV-side Runnable that makes sure the presenter mirror is being listened to, holding the static
 * listenPresenterMirrorMutex so that concurrent attempts are serialized. It zeroes the
 * consecutive-failure counter, starts listening only when not already listening, and then posts a
 * UI refresh.
 */
package si.ralvelix.hhone;

import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.events.StringHolder;
import si.ralvelix.hhone.events.UserInterfaceEvent;
import si.ralvelix.hhone.singleton.GStreamerManagement;
import si.ralvelix.hhone.utils.ViewNode;

class TvListenMirrorTask implements Runnable {
    final TvActivity activity;

    @Override
    public void run() {
        GStreamerManagement.listenPresenterMirrorMutex.lock();
        try {
            TvActivity.logger.info(ViewNode.decode(""));
            // The counter is cleared first, regardless of whether listening must be started.
            activity.streamManager.listenPresenterMirrorConsecutiveFailsCounter = 0;
            if (!activity.streamManager.isPresenterMirrorListening()) {
                TvActivity.logger.info(StringHolder.decrypt(""));
                activity.streamManager.listenPresenterMirror();
                TvActivity.logger.info(ViewNode.decode(""));
            }
            TvActivity.logger.info(StringHolder.decrypt(""));
            // The refresh is posted only when no exception occurs above.
            EventBus.postOnMainThread(new UserInterfaceEvent(UserInterfaceEvent.UserInterfaceEventType.REFRESH));
        } catch (Exception e) {
            // The exception is logged and not rethrown. The finally block still releases the
            // mutex.
            TvActivity.logger.info(ViewNode.decode("") + e.getMessage());
        } finally {
            GStreamerManagement.listenPresenterMirrorMutex.unlock();
        }
    }

    TvListenMirrorTask(TvActivity act) {
        activity = act;
    }
}
