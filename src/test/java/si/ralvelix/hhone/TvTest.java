package si.ralvelix.hhone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNumberPicker;

import si.ralvelix.hhone.fragments.RoomWelcomeScreenFragment;
import si.ralvelix.hhone.singleton.GStreamerManagement;
import si.ralvelix.hhone.singleton.SessionManager;
import si.ralvelix.hhone.singleton.SessionState;
import si.ralvelix.hhone.utils.RoomPicker;
import ws.wamp.jawampa.WampClient;
import ws.wamp.jawampa.WampClientBuilder;
import ws.wamp.jawampa.transport.netty.NettyWampClientConnectorProvider;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class TvTest {
    @Rule
    public HubRule hub = new HubRule();
    ActivityController<TvActivity> controller;
    TvActivity tv;

    @Before
    public void start() throws Exception {
        Fresh.reset();
        controller = Robolectric.buildActivity(TvActivity.class).setup();
        tv = controller.get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    void typeHost(String host) {
        ((EditText) tv.hostDialog.findViewById(R.id.tv_host_input)).setText(host);
        tv.hostDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    // a presenter's device in the Blue Room, as a plain WAMP client
    WampClient presenter(String name, String procedure) throws Exception {
        WampClient client = new WampClientBuilder().withConnectorProvider(new NettyWampClientConnectorProvider())
                .withUri(hub.hub.url()).withRealm("room.r1").withNrReconnects(0).build();
        client.open();
        client.statusChanged().ofType(WampClient.ConnectedState.class).timeout(10, TimeUnit.SECONDS).toBlocking().first();
        client.call("room.join", name, "").toBlocking().first();
        client.call(procedure, name).toBlocking().first();
        return client;
    }

    // the host dialog cancelled, the hub's rooms loaded as "Show rooms" loads them, the room at index joined
    void join(int index) throws Exception {
        tv.hostDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        SessionManager.getInstance().discoverRooms("127.0.0.1");
        idle();
        RoomPicker rooms = tv.findViewById(R.id.tv_room_picker);
        rooms.setValue(index);
        ((ShadowNumberPicker) Shadow.extract(rooms)).getOnValueChangeListener().onValueChange(rooms, 0, index);
        tv.findViewById(R.id.tv_room_join).performClick();
    }

    Fragment shown() {
        return tv.getSupportFragmentManager().findFragmentById(R.id.tv_fragment_container);
    }

    static int selectedColor(RoomPicker picker) {
        for (int i = 0; i < picker.getChildCount(); i++) {
            if (picker.getChildAt(i) instanceof EditText) {
                return ((EditText) picker.getChildAt(i)).getCurrentTextColor();
            }
        }
        return 0;
    }

    // the host dialog, the hub picker, the room picker in FragmentRoomComparator's
    // order, a favourite moving up, the focus colours and widths
    @Test
    public void hostDialogPickersAndFavourite() throws Exception {
        // no hub known yet: the dialog opened by itself; a host where no hub answers says so
        assertTrue(tv.hostDialog.isShowing());
        typeHost("127.0.0.2");
        TextView status = tv.findViewById(R.id.tv_hub_status);
        waitFor(() -> status.getText().toString().equals(tv.getString(R.string.MOBILE_TEXT_NOHUB)));

        // "Hub address" asks again; at 127.0.0.1 the hub answers
        tv.findViewById(R.id.tv_host_button).performClick();
        typeHost("127.0.0.1");
        RoomPicker hubs = tv.findViewById(R.id.tv_hub_picker);
        waitFor(() -> hubs.getDisplayedValues()[0].equals("Office Hub"));
        assertEquals("", status.getText().toString());

        // "Show rooms": rooms with people in name order, the empty one last
        tv.findViewById(R.id.tv_hub_select).performClick();
        RoomPicker rooms = tv.findViewById(R.id.tv_room_picker);
        waitFor(() -> rooms.getDisplayedValues().length == 3);
        assertArrayEquals(new String[] {"Blue Room", "Green Room", "Red Room"}, rooms.getDisplayedValues());

        // the Red Room picked and starred moves to the top and stays picked
        rooms.setValue(2);
        ((ShadowNumberPicker) Shadow.extract(rooms)).getOnValueChangeListener().onValueChange(rooms, 0, 2);
        ImageView star = tv.findViewById(R.id.tv_favorite_icon);
        star.performClick();
        idle();
        assertArrayEquals(new String[] {"Red Room", "Blue Room", "Green Room"}, rooms.getDisplayedValues());
        assertEquals(0, rooms.getValue());
        assertEquals(R.drawable.ic_star_white_193x182dp, shadowOf(star.getDrawable()).getCreatedFromResId());

        // focus: the hub picker's entry turns white; the star grows by a fifth and back
        int width = star.getLayoutParams().width;
        hubs.requestFocus();
        assertEquals(Color.WHITE, selectedColor(hubs));
        star.requestFocus();
        assertEquals(Color.argb(255, 150, 150, 150), selectedColor(hubs));
        assertEquals(width + Math.round(width * 0.2), star.getLayoutParams().width);
        hubs.requestFocus();
        assertEquals(width, star.getLayoutParams().width);
    }

    // the joined room's welcome page; a presenter's mirror played and stopped while
    // the TV is in the background (WaitForMirrorTask waits for it to come back); Back leaves the room
    @Test
    public void welcomePageAndPresenterMirror() throws Exception {
        join(0);
        assertFalse(tv.hostDialog.isShowing());
        waitFor(() -> shown() instanceof RoomWelcomeScreenFragment && shown().isResumed());
        WebView page = shown().getView().findViewById(R.id.webView);
        assertEquals("http://127.0.0.1:" + hub.hub.port + "/welcome?client=andtv&realm=room.r1",
                shadowOf(page).getLastLoadedUrl());
        assertEquals("Blue Room", ((RoomWelcomeScreenFragment) shadowOf(page).getJavascriptInterface("Android")).getRoomName());

        // in the background, Alice presents: the TV listens to her mirror, then to Bob's, and stops when they stop
        controller.pause();
        WampClient alice = presenter("Alice", "room.acquire");
        GStreamerManagement media = GStreamerManagement.getInstance(tv);
        SessionState state = SessionState.getInstance();
        waitFor(() -> media.isPresenterMirrorListening() && state.receivingOperator.equals("Alice"));
        assertTrue(media.engine.describe(GStreamerManagement.RECEIVE_PIPELINE).contains("address=Alice"));
        // Bob presents too; when Alice releases, the TV stops her mirror, then plays his, even when the
        // engine takes its time to stop hers (held back here while the TV picks Bob)
        WampClient bob = presenter("Bob", "room.add");
        media.sendPresenterMirrorMutex.lock();
        try {
            alice.call("room.release", "Alice").toBlocking().first();
            waitFor(() -> state.receivingOperator.equals("Bob"));
            Thread.sleep(200);
        } finally {
            media.sendPresenterMirrorMutex.unlock();
        }
        waitFor(() -> media.isPresenterMirrorListening() && media.engine.describe(GStreamerManagement.RECEIVE_PIPELINE).contains("address=Bob"));
        Thread.sleep(500);
        assertTrue(media.isPresenterMirrorListening());
        bob.call("room.release", "Bob").toBlocking().first();
        waitFor(() -> !media.isPresenterMirrorListening() && state.receivingOperator.isEmpty()
                && media.mirrorSendingPipelineState == GStreamerManagement.PipelineState.STOPPED);

        // she presents again and the TV comes back: the player page stops at its hidden window
        // service name (getSystemService("") is null, SessionPlayerFragment.onViewCreated throws)
        alice.call("room.acquire", "Alice").toBlocking().first();
        waitFor(() -> media.isPresenterMirrorListening());
        NullPointerException stop = assertThrows(NullPointerException.class, () -> {
            controller.resume();
            idle();
        });
        assertEquals("onViewCreated", stop.getStackTrace()[0].getMethodName());


        // Back leaves the room: the mirror stops and the hub counts the TV out
        int inRoom = hub.hub.participants("r1");
        tv.onBackPressed();
        waitFor(() -> !media.isPresenterMirrorListening() && hub.hub.participants("r1") == inRoom - 1);
        alice.close();
        bob.close();
    }

    // in the background with nobody presenting, WaitForMirrorTask's end leaves the room
    @Test
    public void backgroundWaitLeavesTheRoom() throws Exception {
        join(0);
        SessionState state = SessionState.getInstance();
        waitFor(() -> state.joined);
        int inRoom = hub.hub.participants("r1");
        controller.pause();
        Thread wait = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().equals(WaitForMirrorTask.class.getName())) wait = thread;
            }
        }
        // the wait is 240 half-second sleeps: each interrupt cuts one short
        while (wait.isAlive()) {
            wait.interrupt();
            Thread.sleep(1);
        }
        waitFor(() -> !state.presentationActive && hub.hub.participants("r1") == inRoom - 1);
    }

    // a room that asks for a passcode refuses the TV, which has no keypad: its client closes
    @Test
    public void passcodeRoomClosesItsClient() throws Exception {
        join(1);
        SessionState state = SessionState.getInstance();
        java.util.List<WampClient.State> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        state.wampClient.statusChanged().subscribe(seen::add);
        waitFor(() -> seen.stream().anyMatch(WampClient.ConnectedState.class::isInstance)
                && seen.get(seen.size() - 1) instanceof WampClient.DisconnectedState);
        assertFalse(state.joined);
    }
}
