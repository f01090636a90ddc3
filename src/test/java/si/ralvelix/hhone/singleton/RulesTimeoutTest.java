/*
 * Checks that SessionTimeoutTask ends a connected, joined session only once the last activity is
 * more than ten seconds old. It also checks that the end is announced on the event bus as
 * SESSION_ENDED. The Seen subscriber records each event type it receives. The main looper is idled
 * after each run so that anything queued there has run before the assertions.
 */
package si.ralvelix.hhone.singleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import si.ralvelix.hhone.Fresh;
import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.events.UserInteractionEvent;

@RunWith(RobolectricTestRunner.class)
public class RulesTimeoutTest {
    /**
     * Keeps the type of each UserInteractionEvent in the order the bus delivers them.
     */
    public static class Seen {
        final List<Object> events = new ArrayList<>();
        @Subscribe public void on(UserInteractionEvent e) { events.add(e.type); }
    }

    @Before
    public void setUp() throws Exception {
        Fresh.reset();
    }

    @Test
    public void sessionEndsAfterTenSecondsWithoutActivity() {
        Seen seen = new Seen();
        EventBus.getBus().register(seen);
        SessionManager manager = SessionManager.getInstance();
        SessionTimeoutTask task = new SessionTimeoutTask(manager);
        manager.state.connected = true;
        manager.state.joined = true;
        // 9.5 s without activity is under the limit: the flags stay set and no event is sent.
        manager.lastActivityMillis = System.currentTimeMillis() - 9500;
        task.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.state.connected && manager.state.joined);
        assertEquals(Arrays.asList(), seen.events);
        // 10.5 s is over the limit. Both flags are cleared, lastActivityMillis goes back to 0, and
        // exactly one SESSION_ENDED event arrives.
        manager.lastActivityMillis = System.currentTimeMillis() - 10500;
        task.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.state.connected || manager.state.joined);
        assertEquals(0, manager.lastActivityMillis);
        assertEquals(Arrays.asList(UserInteractionEvent.UserInteractionEventType.SESSION_ENDED), seen.events);
    }
}
