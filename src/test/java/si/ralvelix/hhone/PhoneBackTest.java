package si.ralvelix.hhone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.events.MenuEvent;
import si.ralvelix.hhone.events.UserInteractionEvent;
import si.ralvelix.hhone.fragments.HomeFragment;
import si.ralvelix.hhone.fragments.KeyboardFragment;
import si.ralvelix.hhone.fragments.SessionPlayerFragment;
import si.ralvelix.hhone.singleton.SessionManager;
import si.ralvelix.hhone.singleton.SessionState;
import si.ralvelix.hhone.utils.RoomInfo;

/** The back button's rules, from a room of the stand-in hub. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBackTest {
    /**
     * JUnit applies this rule around each test; its hub field answers participant counts per room
     * id, which backFromARoomLeavesIt compares.
     */
    @Rule
    public HubRule hub = new HubRule();

    /**
     * Only event types are kept, in posting order, so assertions can use contains; JUnit makes a
     * new instance per test, so nothing carries over between tests.
     */
    private final List<Object> events = new ArrayList<>();

    /**
     * Otto calls this only after backButton has registered the test on the bus.
     */
    @Subscribe
    public void onInteraction(UserInteractionEvent event) {
        events.add(event.type);
    }

    @Subscribe
    public void onMenu(MenuEvent event) {
        events.add(event.type);
    }

    /**
     * Runs every task queued on Robolectric's main looper, so posted events and fragment
     * transactions take effect before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The body container's current fragment; its type tells which screen is showing.
     */
    private static Fragment body(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_body);
    }

    @Test
    public void backButton() throws Exception {
        Fresh.reset();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, StartTest.launcher()).setup().get();
        idle();
        // Registering after the start-up idle means events posted while the activity started are
        // not recorded; only those caused by the back presses below count.
        EventBus.getBus().register(this);
        SessionManager manager = SessionManager.getInstance();
        // on the passcode keypad of a room that asks for one (the room screen itself stops at a hidden system
        // service in SessionPlayerFragment.onViewCreated)
        manager.discoverRooms("127.0.0.1");
        // Stays null if no discovered room has passcode set; if several have it, the last one in
        // map iteration order is used.
        String key = null;
        for (Map.Entry<String, RoomInfo> room : manager.rooms.entrySet()) {
            if (room.getValue().passcode) key = room.getKey();
        }
        manager.connectToRoom(key);
        // Up to 200 tries 50 ms apart, about 10 s; each pass drains the looper so the fragment
        // swap posted after the join can run.
        for (int i = 0; i < 200 && !(body(activity) instanceof KeyboardFragment); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(body(activity) instanceof KeyboardFragment);

        // the floating menu is open (ScreenShareService sets menuShown): back closes it
        SessionState.getInstance().menuShown = true;
        activity.onBackPressed();
        idle();
        assertTrue(events.contains(MenuEvent.MenuEventType.HIDE_MENU));
        assertTrue(body(activity) instanceof KeyboardFragment);
        // Cleared by hand so the next press takes the branch for a screen without the menu.
        SessionState.getInstance().menuShown = false;

        // elsewhere: back reconnects, to the home screen
        activity.onBackPressed();
        idle();
        assertTrue(events.contains(UserInteractionEvent.UserInteractionEventType.RECONNECT));
        assertTrue(manager.reconnecting);
        assertTrue(body(activity) instanceof HomeFragment);
        assertFalse(activity.isFinishing());

        // home: back leaves
        activity.onBackPressed();
        // No idle is needed: isFinishing already reads true once finish has been called.
        assertTrue(activity.backPressed && activity.isFinishing());
    }

    // back from a room leaves it: the hub counts the phone out
    @Test
    public void backFromARoomLeavesIt() throws Exception {
        Fresh.reset();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, StartTest.launcher()).setup().get();
        SessionManager manager = SessionManager.getInstance();
        manager.discoverRooms("127.0.0.1");
        // Read after discovery but before connecting, so it is the room's count without the phone.
        int before = hub.hub.participants("r1");
        for (Map.Entry<String, RoomInfo> room : manager.rooms.entrySet()) {
            if (room.getValue().code.equals("BLUE0001")) manager.connectToRoom(room.getKey());
        }
        for (int i = 0; i < 200 && !(body(activity) instanceof SessionPlayerFragment); i++) {
            Thread.sleep(50);
            try {
                idle();
            } catch (NullPointerException crash) {
                // the room screen stops at a hidden system service in SessionPlayerFragment.onViewCreated
            }
        }
        assertEquals(before + 1, hub.hub.participants("r1"));
        activity.onBackPressed();
        idle();
        // The hub learns of the leave off the main thread, so the count is polled without draining
        // the looper.
        for (int i = 0; i < 200 && hub.hub.participants("r1") != before; i++) {
            Thread.sleep(50);
        }
        assertEquals(before, hub.hub.participants("r1"));
    }
}
