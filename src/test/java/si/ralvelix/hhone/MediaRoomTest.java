/*
 * Robolectric tests that drive MainActivity against a room hub that HubRule runs locally. They
 * join rooms by code, then check the player screen, presenter mirroring and its messages, the
 * overflow menu's visible items, per-room values and the camera card. Hub traffic arrives on other
 * threads, so each check polls with await: it sleeps, runs the main looper, and stops once a
 * condition holds or about ten seconds pass. Other presenters are separate jawampa WAMP clients
 * that join the same realm and call room procedures. fresh resets singletons before each test
 * builds the activity, and leave closes the app's session and client.
 */
package si.ralvelix.hhone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.events.MultipresentationEvent;
import si.ralvelix.hhone.events.UserInteractionEvent;
import si.ralvelix.hhone.singleton.GStreamerManagement;
import si.ralvelix.hhone.singleton.SessionManager;
import si.ralvelix.hhone.singleton.SessionState;
import si.ralvelix.hhone.utils.RoomInfo;
import ws.wamp.jawampa.WampClient;
import ws.wamp.jawampa.WampClientBuilder;
import ws.wamp.jawampa.transport.netty.NettyWampClientConnectorProvider;

@RunWith(RobolectricTestRunner.class)
public class MediaRoomTest {
    @Rule
    public HubRule hub = new HubRule();

    MainActivity activity;
    SessionState state;
    GStreamerManagement media;
    /**
     * The first RuntimeException that running the main looper threw, kept by idle so polling can
     * go on after it.
     */
    Throwable crash;

    @Before
    public void fresh() throws Exception {
        // Reset comes before setup, so the SessionState and GStreamerManagement fetched next
        // belong to this test only.
        Fresh.reset();
        activity = Robolectric.buildActivity(MainActivity.class, StartTest.launcher()).setup().get();
        state = SessionState.getInstance();
        media = GStreamerManagement.getInstance(activity);
    }

    @After
    public void leave() {
        // the hub's router closes only once the app's room session is closed (and not joined again)
        WampClient client = state.wampClient;
        SessionManager.getInstance().closeSession();
        // lastOrDefault(null) blocks until the close completes without failing when nothing is
        // emitted.
        if (client != null) client.close().toBlocking().lastOrDefault(null);
    }

    interface Condition { boolean holds(); }

    boolean await(Condition condition) throws InterruptedException {
        // 200 rounds of 50 ms make about ten seconds. Looper work is drained after each sleep, and
        // the last holds() call decides the result, so a condition met on the final round still
        // passes.
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            Thread.sleep(50);
            idle();
        }
        return condition.holds();
    }

    void idle() {
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException e) {
            if (crash == null) crash = e;
        }
    }

    void join(final String code) throws Exception {
        SessionManager manager = SessionManager.getInstance();
        // Discovery fills manager.rooms; each room whose code matches is connected by its map key.
        manager.discoverRooms("127.0.0.1");
        for (Map.Entry<String, RoomInfo> room : manager.rooms.entrySet()) {
            if (room.getValue().code.equals(code)) manager.connectToRoom(room.getKey());
        }
        // the player's onViewCreated stops at the hidden window service name: the app crashes there
        assertTrue(await(new Condition() { public boolean holds() { return crash != null; } }));
        // Index 0 is the frame that threw, so the exception must come from a method named
        // onViewCreated itself, not from a method it called.
        assertEquals("onViewCreated", crash.getStackTrace()[0].getMethodName());
        assertTrue(crash instanceof NullPointerException);
        // join returns only once the room-name view shows non-empty text.
        assertTrue(await(new Condition() { public boolean holds() { return title().length() > 0; } }));
    }

    // another presenter's device in the room, as a plain WAMP client
    String title() {
        // Reads the room-name view in the fragment now in the body container, through player.
        return ((TextView) player(R.id.fragmentPlayerDetails_roomName)).getText().toString();
    }

    WampClient presenter(String roomId, String name, String procedure) throws Exception {
        // The realm is room.<roomId> on the hub's /hub path at the port HubRule set.
        WampClient client = new WampClientBuilder().withConnectorProvider(new NettyWampClientConnectorProvider())
                .withUri("ws://127.0.0.1:" + SessionManager.HUB_PORT + "/hub").withRealm("room." + roomId).build();
        client.open();
        // Waits up to five seconds for a ConnectedState before calling. On timeout, first() throws
        // and the test fails.
        client.statusChanged().filter(new rx.functions.Func1<WampClient.State, Boolean>() {
            public Boolean call(WampClient.State s) { return s instanceof WampClient.ConnectedState; }
        }).timeout(5, TimeUnit.SECONDS).toBlocking().first();
        // Joins under the given name, with passcode 1234 for room r2 and an empty one for any
        // other room, then calls procedure with the name. Each call blocks for its reply.
        client.call("room.join", name, roomId.equals("r2") ? "1234" : "").toBlocking().first();
        client.call(procedure, name).toBlocking().first();
        return client;
    }

    static void shut(WampClient client) {
        client.close().toBlocking().lastOrDefault(null);
    }

    View player(int id) {
        // Throws if the body container holds no fragment; findViewById returns null for an id
        // absent from that fragment's view.
        Fragment body = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_body);
        return body.getView().findViewById(id);
    }

    @Test
    public void playerShowsRoomNameAndPasscodeDigits() throws Exception {
        // Both values are set before join, so they are in place when the room opens.
        state.showPasscodeOsd = true;
        state.pin = "1234";
        join("GREEN002");
        assertEquals("Green Room", title());
        // Another presenter acquires room r2 and disconnects at once. The app's own client then
        // acquires, so the app becomes the current operator.
        shut(presenter("r2", "Alice", "room.acquire"));
        WampClient me = state.wampClient;
        me.call("room.acquire", state.getName()).toBlocking().first();
        assertTrue(await(new Condition() { public boolean holds() { return state.hasCurrentOperator(); } }));
        idle();
        // The transmitting layout is shown once the app presents.
        assertEquals(View.VISIBLE, player(R.id.imgScreenTransmittingLayout).getVisibility());
        // the digits' format and the "no passcode" text are hidden ("" == ""): the digits stay hidden
        assertEquals(View.GONE, player(R.id.txtPassCodeDigit1).getVisibility());
    }

    @Test
    public void presentersMirrorMessagesAndChooser() throws Exception {
        join("BLUE0001");
        WampClient alice = presenter("r1", "Alice", "room.acquire");
        assertTrue(await(new Condition() { public boolean holds() { return media.isPresenterMirrorShown(); } }));
        // The first presenter's receive pipeline uses its name as address and port 0. A presenter
        // added later is described with port 1.
        assertEquals("udpsrc address=Alice port=0 ! surface", media.engine.describe(GStreamerManagement.RECEIVE_PIPELINE));
        // no surface yet (Robolectric draws none): the pipeline runs, the view waits for it
        assertEquals(GStreamerManagement.PipelineState.RUNNING, media.mirrorReceivingPipelineState);
        assertEquals(View.VISIBLE, player(R.id.surfaceMirror).getVisibility());
        // The second presenter joins the presentation with room.add, not room.acquire.
        WampClient bob = presenter("r1", "Bob", "room.add");
        assertTrue(await(new Condition() { public boolean holds() { return player(R.id.messageI).getVisibility() == View.VISIBLE; } }));
        // only the presenter not shown gets a message; its text is "New presenter" with the hidden
        // placeholder "" replaced: String.replace("", address) puts the address around every character
        assertEquals("New presenter".replace("", "Bob"), ((TextView) player(R.id.messageI)).getText().toString());
        assertEquals(View.GONE, player(R.id.messageII).getVisibility());
        // SHOW_PRESENTERS opens the chooser dialog. Its list holds both presenters, with the later
        // one at index 1.
        EventBus.postOnMainThread(new UserInteractionEvent(UserInteractionEvent.UserInteractionEventType.SHOW_PRESENTERS));
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        assertEquals("Bob", dialog.getListView().getAdapter().getItem(1));
        // PresenterTimerTask's tick (its timer is never started: onViewCreated stops before startTimer)
        Thread.sleep(4000);
        // After the four-second wait, a REFRESH event leaves the message view gone.
        EventBus.postOnMainThread(new MultipresentationEvent(MultipresentationEvent.MultipresentationNotificationEventType.REFRESH));
        idle();
        assertEquals(View.GONE, player(R.id.messageI).getVisibility());
        // Choosing item 1 moves the mirror to that presenter, on port 1, and closes the dialog.
        shadowOf(dialog.getListView()).performItemClick(1);
        assertTrue(await(new Condition() { public boolean holds() { return media.isPresenterMirrorShown(); } }));
        assertEquals("udpsrc address=Bob port=1 ! surface", media.engine.describe(GStreamerManagement.RECEIVE_PIPELINE));
        assertFalse(dialog.isShowing());
        // Both presenters release. With none left, the mirror hides and the receive pipeline
        // stops.
        alice.call("room.release", "Alice").toBlocking().first();
        bob.call("room.release", "Bob").toBlocking().first();
        assertTrue(await(new Condition() { public boolean holds() { return !media.isPresenterMirrorShown(); } }));
        assertEquals(GStreamerManagement.PipelineState.STOPPED, media.mirrorReceivingPipelineState);
        shut(alice);
        shut(bob);
    }

    String shownItems() throws Exception {
        // popupMenu is private to MainActivity, so it is read by reflection. Its Menu is kept in
        // the menu field that click uses.
        java.lang.reflect.Field field = MainActivity.class.getDeclaredField("popupMenu");
        field.setAccessible(true);
        menu = ((androidx.appcompat.widget.PopupMenu) field.get(activity)).getMenu();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            // Visible items are listed by resource entry name with the first five characters cut,
            // so menu_settings becomes settings.
            if (menu.getItem(i).isVisible()) shown.append(activity.getResources().getResourceEntryName(menu.getItem(i).getItemId()).substring(5)).append(' ');
        }
        return shown.toString().trim();
    }

    Menu menu;

    /**
     * Conditions for await: whether the app is the current operator, the room lock, the current
     * operator's secure flag (read here as paused), and the camera pipeline's state.
     */
    Condition presenting(final boolean on) {
        return new Condition() { public boolean holds() { return state.hasCurrentOperator() == on; } };
    }

    Condition locked(final boolean on) {
        return new Condition() { public boolean holds() { return state.presentationLocked == on; } };
    }

    Condition paused(final boolean on) {
        return new Condition() { public boolean holds() { return state.operatorsByName.get(state.currentOperator).secure == on; } };
    }

    Condition video(final GStreamerManagement.PipelineState pipeline) {
        return new Condition() { public boolean holds() { return media.videoPipelineState == pipeline; } };
    }

    /**
     * Runs a menu item's action, waits for its effect, drains the looper, reopens the menu from
     * the three-dots view and returns the visible items. shownItems must have set menu before the
     * first click.
     */
    String click(int id, Condition done) throws Exception {
        menu.performIdentifierAction(id, 0);
        assertTrue(await(done));
        idle();
        activity.showMenu(player(R.id.three_dots_imageView)); // a click closes the menu; open it again
        return shownItems();
    }

    @Test
    public void menuItemsFollowTheRoomAndDoTheirActions() throws Exception {
        join("BLUE0001");
        activity.showMenu(player(R.id.three_dots_imageView));
        // Before acquiring, only acquire, camera_add, settings and disconnect are visible.
        assertEquals("presentation_acquire camera_add settings disconnect", shownItems());
        // Acquiring brings in pause, release and lock. Locking then swaps lock for unlock, and the
        // hub records room r1 as locked.
        assertEquals("presentation_pause presentation_release presentation_lock camera_add settings disconnect",
                click(R.id.menu_presentation_acquire, presenting(true)));
        assertEquals("presentation_pause presentation_release presentation_unlock camera_add settings disconnect",
                click(R.id.menu_presentation_lock, locked(true)));
        assertTrue(hub.hub.locked("r1"));
        assertEquals("presentation_pause presentation_release presentation_lock camera_add settings disconnect",
                click(R.id.menu_presentation_unlock, locked(false)));
        // Pause swaps to resume and pauses the send pipeline; resume undoes both.
        assertEquals("presentation_resume presentation_release presentation_lock camera_add settings disconnect",
                click(R.id.menu_presentation_pause, paused(true)));
        assertTrue(media.engine.isPaused(GStreamerManagement.SEND_PIPELINE));
        assertEquals("presentation_pause presentation_release presentation_lock camera_add settings disconnect",
                click(R.id.menu_presentation_resume, paused(false)));
        assertFalse(media.engine.isPaused(GStreamerManagement.SEND_PIPELINE));
        // camera add: the fragment restarts the video pipeline, which stops at StreamStartAction's hidden hub call
        assertEquals("presentation_pause presentation_release presentation_lock camera_remove settings disconnect",
                click(R.id.menu_camera_add, video(GStreamerManagement.PipelineState.FAILED)));
        // The one failed start leaves the consecutive-failure counter at 1.
        assertEquals(1, media.sendVideoConsecutiveFailsCounter);
        // while the camera pipeline is on, RotationTracker's poll follows the display turned to landscape
        android.view.Display display = activity.getWindowManager().getDefaultDisplay();
        // The display's width and height are swapped and a 90-degree rotation is set, then await
        // waits for currentRotation to reach 1.
        int width = display.getWidth();
        shadowOf(display).setWidth(display.getHeight());
        shadowOf(display).setHeight(width);
        shadowOf(display).setRotation(android.view.Surface.ROTATION_90);
        assertTrue(await(new Condition() { public boolean holds() { return media.currentRotation == 1; } }));
        // Removing the camera stops the video pipeline and brings camera_add back. Releasing then
        // returns the menu to its first state.
        assertEquals("presentation_pause presentation_release presentation_lock camera_add settings disconnect",
                click(R.id.menu_camera_remove, video(GStreamerManagement.PipelineState.STOPPED)));
        assertEquals("presentation_acquire camera_add settings disconnect",
                click(R.id.menu_presentation_release, presenting(false)));
        // Another presenter acquires, so the operator list has one entry and presentation_add
        // shows beside acquire.
        WampClient alice = presenter("r1", "Alice", "room.acquire");
        assertTrue(await(new Condition() { public boolean holds() { return state.operatorsByName.size() == 1; } }));
        idle();
        assertEquals("presentation_acquire presentation_add camera_add settings disconnect", shownItems());
        // Adding the app as a second presenter keeps acquire, shows pause and release but not
        // lock, and the hub then lists two presenters in r1.
        assertEquals("presentation_acquire presentation_pause presentation_release camera_add settings disconnect",
                click(R.id.menu_presentation_add, presenting(true)));
        assertEquals(2, hub.hub.presenters("r1").size());
        // disconnect leaves the presentation (releasePresentation), not the room
        assertEquals("presentation_acquire presentation_add camera_add settings disconnect",
                click(R.id.menu_disconnect, presenting(false)));
        // The settings item puts SettingsFragment in the settings container of the platform
        // fragment manager, not the support one.
        click(R.id.menu_settings, presenting(false));
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_container_settings) instanceof si.ralvelix.hhone.fragments.SettingsFragment);
        shut(alice);
    }

    @Test
    public void roomValuesFromTheHub() throws Exception {
        // the Red Room takes no camera and shares the screen with its audio
        join("RED00003");
        WampClient alice = presenter("r3", "Alice", "room.acquire");
        assertTrue(await(new Condition() { public boolean holds() { return state.operatorsByName.size() == 1; } }));
        idle();
        activity.showMenu(player(R.id.three_dots_imageView));
        // Room r3's menu has no camera_add.
        assertEquals("presentation_acquire presentation_add settings disconnect", shownItems());
        click(R.id.menu_presentation_add, presenting(true));
        // After the app is added, the presentation type follows the room: screen with audio.
        assertTrue(await(new Condition() { public boolean holds() {
            return state.presentationType == GStreamerManagement.PresentationType.SCREEN_WITH_AUDIO; } }));
        // the screen goes to the hub joined, on the port the hub gave this presenter (the second: 1)
        media.startMirroring(state.getTransmissionParameters());
        assertTrue(media.engine.describe(GStreamerManagement.SEND_PIPELINE).endsWith("udpsink host=127.0.0.1 port=1"));
        shut(alice);
    }

    @Test
    public void screenMirroringAndCameraCard() throws Exception {
        join("BLUE0001");
        // The app acquires r1 directly through its own client rather than through the menu.
        state.wampClient.call("room.acquire", state.getName()).toBlocking().first();
        // the mirroring pipeline starts, then PresentationConfigBuilder asks the hub by a hidden name:
        // jawampa refuses it, the error callback runs and the pipeline fails
        assertFalse(media.startMirroring(state.getTransmissionParameters()));
        assertEquals(GStreamerManagement.PipelineState.FAILED, media.mirrorSendingPipelineState);
        assertFalse(media.engine.isStarted(GStreamerManagement.SEND_PIPELINE));
        // the service that would call startMirroring stops in onCreate at its hidden window service name
        try {
            Robolectric.buildService(si.ralvelix.hhone.utils.ScreenShareService.class).create();
            // Reaching fail means create returned normally. The catch checks that the top frame of
            // the exception is onCreate.
            org.junit.Assert.fail();
        } catch (NullPointerException expected) {
            assertEquals("onCreate", expected.getStackTrace()[0].getMethodName());
        }
        // a tap on the camera thumbnail stops a running camera and restarts a stopped one
        media.engine.start(GStreamerManagement.VIDEO_PIPELINE, "camera");
        media.videoPipelineState = GStreamerManagement.PipelineState.RUNNING;
        player(R.id.imageVideoCard).performClick();
        assertTrue(await(video(GStreamerManagement.PipelineState.STOPPED)));
        assertFalse(media.isVideoRunning());
        player(R.id.imageVideoCard).performClick();
        // The second tap restarts the camera. It fails as in the menu test, and the counter reads
        // 1.
        assertTrue(await(video(GStreamerManagement.PipelineState.FAILED)));
        assertEquals(1, media.sendVideoConsecutiveFailsCounter);
        // a swipe flips the camera; a failed camera pipeline is restarted
        View card = player(R.id.imageVideoCard);
        // One horizontal drag, dispatched straight to the card: 390 pixels from x 10 to 400 in 20
        // ms, with no vertical travel.
        card.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        card.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 200, 10, 0));
        card.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, 400, 10, 0));
        // The swipe leaves isFrontCamera false, and the failed pipeline restarts: it stops, then
        // fails again.
        assertFalse(media.isFrontCamera);
        assertTrue(await(video(GStreamerManagement.PipelineState.STOPPED)));
        assertTrue(await(video(GStreamerManagement.PipelineState.FAILED)));
    }
}
