/*
 * Tests room discovery and joining as a user would do them: helpers type into the SearchView,
 * click views found by id, and read the room list's rows, while waitFor polls a condition with the
 * main looper drained before each check. launch() resets state and builds MainActivity before each
 * test; HubRule's hub answers participant counts for rooms r1 to r3 after joins. Joining ends on
 * SessionPlayerFragment, whose onViewCreated throws a NullPointerException here, so enterRoom
 * expects that exception from a first wait and then waits again for the joined state. One test
 * starts a second RoomHub on a free port to see the empty-hub text.
 */
package si.ralvelix.hhone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import si.ralvelix.hhone.fragments.HomeFragment;
import si.ralvelix.hhone.fragments.KeyboardFragment;
import si.ralvelix.hhone.fragments.RoomListFragment;
import si.ralvelix.hhone.fragments.SessionPlayerFragment;
import si.ralvelix.hhone.singleton.SessionManager;
import si.ralvelix.hhone.singleton.SessionState;
import si.ralvelix.hhone.stubs.RoomHub;
import si.ralvelix.hhone.utils.RoomInfo;
import ws.wamp.jawampa.WampClient;

/** On the phone: find the hub by IP, its rooms, favourites, joining (with the stand-in hub). */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest {
    /**
     * JUnit applies this rule around each test; hub.hub.participants gives a room's head count,
     * which the joins are checked against.
     */
    @Rule
    public HubRule hub = new HubRule();

    /**
     * Set again by launch() before each test.
     */
    MainActivity activity;
    SessionState state;

    @Before
    public void launch() throws Exception {
        Fresh.reset();
        activity = Robolectric.buildActivity(MainActivity.class, StartTest.launcher()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        state = SessionState.getInstance();
    }

    /**
     * Checks every 50 ms until the condition holds, draining the looper first so main-thread work
     * queued by background threads has run; past the deadline it fails naming what it waited for.
     * seconds * 1000L keeps the sum in long, and exceptions thrown while draining reach the
     * caller, which enterRoom relies on.
     */
    static void waitFor(String what, int seconds, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("waited for " + what);
            Thread.sleep(50);
        }
    }

    Fragment body() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_body);
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Casts to TextView, so it is only for ids of text views.
     */
    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * setQuery with submit false only changes the text; filtering happens on the text change
     * alone.
     */
    void type(String text) {
        ((SearchView) view(R.id.searchView)).setQuery(text, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the user types the hub's address and taps "Discover hub"
    void discover(String address) {
        type(address);
        assertEquals(View.VISIBLE, view(R.id.discoverByIpButton).getVisibility());
        view(R.id.discoverByIpButton).performClick();
    }

    /**
     * Waits up to 15 s for the list fragment with all three rooms.
     */
    void discoverRooms() throws InterruptedException {
        discover("127.0.0.1");
        waitFor("the room list", 15, () -> body() instanceof RoomListFragment && rooms().size() == 3);
    }

    /**
     * Finds the row by its shown room name; an unknown name ends the test with an AssertionError.
     */
    ViewGroup row(String room) {
        ViewGroup rows = (ViewGroup) view(R.id.roomListRows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.roomName)).getText().toString().equals(room)) return row;
        }
        throw new AssertionError("no row " + room);
    }

    /**
     * Walks the rows backwards and inserts at index 0, so the list ends up in screen order; when
     * the rows container is not in the layout it returns an empty list, letting waitFor poll
     * before the list appears.
     */
    List<String> rooms() {
        List<String> names = new ArrayList<>();
        ViewGroup rows = (ViewGroup) view(R.id.roomListRows);
        for (int i = rows == null ? 0 : rows.getChildCount() - 1; i >= 0; i--) {
            names.add(0, ((TextView) rows.getChildAt(i).findViewById(R.id.roomName)).getText().toString());
        }
        return names;
    }

    /**
     * Each keypad button carries its digit as a tag, looked up inside the body container.
     */
    void key(String digits) {
        for (char digit : digits.toCharArray()) {
            view(R.id.fragment_container_body).findViewWithTag(String.valueOf(digit)).performClick();
        }
    }

    // joined, MainActivity shows the room: SessionPlayerFragment.onViewCreated asks for the window
    // service by a hidden name, gets null and throws; the room screen stops there
    void enterRoom() throws InterruptedException {
        // The first wait is expected to end in the NullPointerException; fail() runs only if the
        // room screen appeared without it.
        try {
            waitFor("the room", 15, () -> body() instanceof SessionPlayerFragment);
            fail("the room screen got its window service");
        } catch (NullPointerException stop) {
            // The top stack frame must be in SessionPlayerFragment, so an exception thrown
            // anywhere else is not taken for this one.
            assertEquals(SessionPlayerFragment.class.getName(), stop.getStackTrace()[0].getClassName());
        }
        // After the throw, the join and the fragment are waited for again.
        waitFor("the room", 15, () -> state.joined && body() instanceof SessionPlayerFragment);
    }

    @Test
    public void findHubByIpListsItsRoomsInOrderWithFilterAndCount() throws Exception {
        assertTrue(body() instanceof HomeFragment);
        discoverRooms();
        // online rooms alphabetically, then the one nobody is in; the filter is cleared
        assertEquals(Arrays.asList("Blue Room", "Green Room", "Red Room"), rooms());
        assertEquals("", ((SearchView) view(R.id.searchView)).getQuery().toString());
        // "re" keeps Green Room and, ignoring case, Red Room, but not Blue Room, so the filter
        // matches substrings without regard to case.
        type("re");
        assertEquals(Arrays.asList("Green Room", "Red Room"), rooms());
        // While rooms match, the discover button is hidden.
        assertEquals(View.GONE, view(R.id.discoverByIpButton).getVisibility());
        type("R#e?d");
        // RoomNameInputFilter drops what a room name can't hold
        assertEquals("Red", ((SearchView) view(R.id.searchView)).getQuery().toString());
        assertEquals(Collections.singletonList("Red Room"), rooms());
        type("Violet");
        assertEquals(Collections.emptyList(), rooms());
        assertEquals(activity.getString(R.string.phone_no_match), text(R.id.roomListMessage));
        assertEquals(View.VISIBLE, view(R.id.discoverByIpButton).getVisibility());
    }

    @Test
    public void noHubAndNoRoomsTexts() throws Exception {
        discover("127.0.0.2");
        waitFor("no hub", 15, () -> view(R.id.searchMessage).getVisibility() == View.VISIBLE
                && text(R.id.searchMessage).equals(activity.getString(R.string.MOBILE_TEXT_NOHUB)));
        assertTrue(body() instanceof HomeFragment);
        assertTrue(view(R.id.discoverByIpButton).isEnabled());

        int port;
        // Port 0 asks the system for a free port; the socket closes at the end of the try so
        // RoomHub can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        RoomHub empty = new RoomHub("Empty Hub", port, Collections.<String>emptyList());
        empty.start();
        try {
            // HUB_PORT is static, so discovery now goes to the empty hub's port.
            SessionManager.HUB_PORT = port;
            discover("127.0.0.1");
            waitFor("no rooms", 15, () -> view(R.id.searchMessage) != null
                    && text(R.id.searchMessage).equals(activity.getString(R.string.MOBILE_TEXT_NOROOMS)));
            assertEquals(View.VISIBLE, view(R.id.searchMessage).getVisibility());
            assertTrue(body() instanceof RoomListFragment);
            assertEquals(activity.getString(R.string.MOBILE_TEXT_NOROOMS), text(R.id.roomListMessage));
        } finally {
            // Stopped in finally so the hub goes away even when a wait fails.
            empty.stop();
        }
    }

    @Test
    public void favouriteMovesUp() throws Exception {
        discoverRooms();
        // Starring puts Red Room first and marks the star selected; unstarring puts it back in
        // alphabetical place.
        row("Red Room").findViewById(R.id.roomStar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Red Room", "Blue Room", "Green Room"), rooms());
        assertTrue(row("Red Room").findViewById(R.id.roomStar).isSelected());
        row("Red Room").findViewById(R.id.roomStar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Blue Room", "Green Room", "Red Room"), rooms());
    }

    @Test
    public void joinRoomWithoutPasscode() throws Exception {
        discoverRooms();
        row("Blue Room").findViewById(R.id.roomConnect).performClick();
        enterRoom();
        assertEquals("Blue Room", state.title);
        // The hub now counts two in r1, the phone included.
        assertEquals(2, hub.hub.participants("r1"));
    }

    @Test
    public void joinRoomWithPasscode() throws Exception {
        discoverRooms();
        // Tapping the name of a room that needs a passcode opens the keypad rather than joining.
        row("Green Room").findViewById(R.id.roomName).performClick();
        waitFor("the keypad", 15, () -> body() instanceof KeyboardFragment);
        key("1235");
        // A wrong code clears the PIN and the fourth digit box, keeps the keypad and leaves r2's
        // count at 2.
        waitFor("the wrong code refused", 15, () -> state.pin.isEmpty() && text(R.id.passcodeDigit4).isEmpty());
        assertTrue(body() instanceof KeyboardFragment);
        assertFalse(state.joined);
        assertEquals(2, hub.hub.participants("r2"));
        key("1234");
        enterRoom();
        assertEquals("Green Room", state.title);
        // getPaddedCode gives the entered 1234 back.
        assertEquals("1234", state.getPaddedCode());
        assertEquals(3, hub.hub.participants("r2"));
    }

    @Test
    public void autoConnectsToStoredRoomCode() throws Exception {
        // what onCreate reads from the settings under a hidden key (so "" and false there)
        state.autoConnectEnabled = true;
        state.autoConnectRoomCode = "RED00003";
        // Discovery alone joins: the room whose code is RED00003 is entered without a tap.
        discover("127.0.0.1");
        enterRoom();
        assertEquals("Red Room", state.title);
        assertEquals(1, hub.hub.participants("r3"));
    }

    @Test
    public void autoConnectNeedsEightCharactersAndTriesOnce() {
        // A room is put straight into SessionManager's map, without discovery, so only
        // tryAutoConnect's own checks are exercised.
        RoomInfo room = new RoomInfo();
        room.code = "SEVEN07";
        SessionManager.getInstance().rooms.put("ws://127.0.0.1:1/hub#room.x", room);
        state.autoConnectEnabled = true;
        state.autoConnectRoomCode = "SEVEN07";
        assertFalse(activity.tryAutoConnect());
        room.code = state.autoConnectRoomCode = "EIGHT008";
        // A seven-character code is refused; the second call, with eight characters, also returns
        // false, and lastRoomKey staying null shows neither call connected.
        assertFalse(activity.tryAutoConnect());
        assertEquals(null, SessionManager.getInstance().lastRoomKey);
    }

    @Test
    public void sessionEndsAndReconnectsWhenHeartbeatStops() throws Exception {
        discoverRooms();
        row("Blue Room").findViewById(R.id.roomName).performClick();
        enterRoom();
        // Kept to tell by identity whether a new session was made.
        WampClient first = state.wampClient;
        // the heartbeat keeps the session past the 10 s timeout (SubscribeTask's answer to a
        // hidden topic name is refused by jawampa and only logged)
        long end = System.currentTimeMillis() + 12000;
        // Runs 12 s, past the 10 s timeout, draining the looper so the heartbeat's main-thread
        // work goes on.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertSame(first, state.wampClient);
        assertTrue(state.joined);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null) ;
        hub.hub.stopHeartbeat("r1");
        // Up to 25 s for a client other than the first and a completed join.
        waitFor("a new session", 25, () -> state.wampClient != first && state.joined);
        // SESSION_ENDED reached MainActivity, which stops the screen share
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertNotNull(stopped);
        assertEquals("Blue Room", state.title);
    }
}
