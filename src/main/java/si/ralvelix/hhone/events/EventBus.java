/*
 * Holds one process-wide Otto Bus and lets callers post events so that subscribers receive them on
 * the main looper's thread.
 */
package si.ralvelix.hhone.events;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * Event Bus singleton
 *
 */
public final class EventBus {

    static final Bus bus = new Bus();

    private EventBus() {
    }

    public static Bus getBus() {
        return bus;
    }

    /**
     * Each call creates a new Handler on the main looper and only queues the post, so it returns
     * before any subscriber runs.
     */
    public static void postOnMainThread(final Object event) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new PostEventRunnable(event));
    }
}
