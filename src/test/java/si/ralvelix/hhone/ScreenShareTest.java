package si.ralvelix.hhone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;

import java.lang.reflect.Field;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import si.ralvelix.hhone.fragments.SessionPlayerFragment;
import si.ralvelix.hhone.singleton.SessionState;
import si.ralvelix.hhone.utils.NotificationCommandReceiver;
import si.ralvelix.hhone.utils.ScreenShareService;
import si.ralvelix.hhone.utils.SessionInfo;
import si.ralvelix.hhone.utils.TransmissionParameters;

/** Sharing the screen from the room, the service's start and stop, the notification's actions. */
@RunWith(RobolectricTestRunner.class)
public class ScreenShareTest {
    /**
     * The rule's hub object is what the tests query by room id r1 for presenters and lock state,
     * and what stops that room's heartbeat.
     */
    @Rule
    public HubRule hub = new HubRule();

    Application app;
    MainActivity activity;
    SessionState state;

    @Before
    public void joinBlueRoom() throws Exception {
        Fresh.reset();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(MainActivity.class, StartTest.launcher()).setup().get();
        // The tests read joined, operatorsByName and parameters straight from this shared
        // instance, the same object the app updates.
        state = SessionState.getInstance();
        idle();
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery("127.0.0.1", false);
        idle();
        activity.findViewById(R.id.discoverByIpButton).performClick();
        // row returns null until the list holds a row named Blue Room, so the wait covers the
        // hub's reply arriving later.
        waitFor(() -> row("Blue Room") != null);
        row("Blue Room").performClick();
        // the room screen: SessionPlayerFragment.onViewCreated gets no WindowManager (hidden name) and
        // throws (the app's crash on a device); Robolectric goes on with the room's views
        try {
            waitFor(() -> state.joined && activity.getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container_body) instanceof SessionPlayerFragment);
        } catch (NullPointerException crash) {
            // Only a NullPointerException whose top frame is in SessionPlayerFragment is accepted;
            // a crash from anywhere else fails here.
            assertEquals(SessionPlayerFragment.class.getName(), crash.getStackTrace()[0].getClassName());
        }
        // Whether or not the fragment threw, setup goes on only once the session is joined and the
        // three-dots button exists, which the first test clicks.
        waitFor(() -> state.joined && activity.findViewById(R.id.three_dots_imageView) != null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 400 times with 50 ms sleeps, about 20 s in all, idling the looper before each
     * check so main-thread posts land; the test fails if the condition never holds.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }

    TextView row(String room) {
        ViewGroup rows = activity.findViewById(R.id.roomListRows);
        // A missing list counts as no row yet; rows match only on exact roomName text.
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.roomName);
            if (name.getText().toString().equals(room)) return name;
        }
        return null;
    }

    boolean paused(String presenter) {
        // A presenter counts as paused when their SessionInfo has secure set; an unknown name is
        // never paused.
        SessionInfo info = state.operatorsByName.get(presenter);
        return info != null && info.secure;
    }

    // what NotificationCommandReceiver gets when a notification action of ScreenShareService is tapped
    void tapNotification(String action) {
        // The explicit class sends the broadcast straight to the receiver, and idle then runs
        // whatever it queued on the main looper.
        app.sendBroadcast(new Intent(action).setClass(app, NotificationCommandReceiver.class));
        idle();
    }

    @Test
    public void shareFromTheRoomThenStop() throws Exception {
        String me = state.getName();
        // the user taps "Present" in the room's popup menu
        activity.findViewById(R.id.three_dots_imageView).performClick();
        // Reflection reads MainActivity's popupMenu field, made accessible first, so the Present
        // item can be triggered as a tap would.
        Field popup = MainActivity.class.getDeclaredField("popupMenu");
        popup.setAccessible(true);
        ((PopupMenu) popup.get(activity)).getMenu().performIdentifierAction(R.id.menu_presentation_acquire, 0);
        // Both sides must agree: the hub lists this device as a presenter of r1, and the local
        // state has an operator entry under its name.
        waitFor(() -> hub.hub.presenters("r1").contains(me) && state.operatorsByName.containsKey(me));
        // the hub's grant posts SHARE_SCREEN; startScreenShare's power-save check gets no PowerManager
        // (hidden service name), so it stops there with the toast: no capture request, no service
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.ANDROID_POWER_SAVE_WHITE_LIST_NOT_GRANTED_MESSAGE), ShadowToast.getTextOfLatestToast());
        // Neither a capture request nor a service start happened, which matches the stop at the
        // power-save check.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(shadowOf(app).getNextStartedService());

        // the capture request refused, then granted (onActivityResult with SCREEN_CAPTURE_REQUEST_CODE, 1000)
        activity.onActivityResult(1000, Activity.RESULT_CANCELED, null);
        // A refused request shows the denial toast and starts nothing.
        assertEquals(activity.getString(R.string.MOBILE_TEXT_PRESENTATIONPERMISSIONDENIED), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        // The action string marks this intent so it can be found again among the service's start
        // extras.
        Intent grant = new Intent("capture-grant");
        activity.onActivityResult(1000, Activity.RESULT_OK, grant);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ScreenShareService.class.getName(), started.getComponent().getClassName());
        assertEquals(ScreenShareService.ACTION_START, started.getAction());
        // the intent as the service receives it, through a parcel
        Parcel parcel = Parcel.obtain();
        // Writing the intent to a Parcel and reading it back gives the extras the marshalled form
        // the service gets, so the parcelable parameters must survive the round trip.
        started.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        // The loader has to be set before getParcelableExtra so TransmissionParameters can be
        // rebuilt from the parcel.
        received.setExtrasClassLoader(TransmissionParameters.class.getClassLoader());
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        TransmissionParameters parameters = received.getParcelableExtra(ScreenShareService.EXTRA_PARAMETERS);
        // the screen's longest side (470 px, even) is below the room's 1280
        assertEquals(Math.max(metrics.widthPixels, metrics.heightPixels), parameters.getResolution());
        // The port is copied from the session's own parameters, while the density and the grant
        // intent travel as separate extras.
        assertEquals(state.parameters.getPort(), parameters.getPort());
        assertEquals(metrics.densityDpi, received.getIntExtra(ScreenShareService.EXTRA_DENSITY, -1));
        assertEquals("capture-grant", ((Intent) received.getParcelableExtra(ScreenShareService.EXTRA_DATA)).getAction());
        // the system creates the service: onCreate asks for its WindowManager by a hidden name, gets null
        // and fails before the notification, the projection and the floating dots
        try {
            // create runs onCreate; only a NullPointerException is accepted, and reaching the next
            // line fails the test.
            Robolectric.buildService(ScreenShareService.class, started).create();
            fail("ScreenShareService.onCreate went past its WindowManager");
        } catch (NullPointerException stop) {
            // expected
        }

        // the room's heartbeat stops: 10 s later the session ends and the service is stopped
        hub.hub.stopHeartbeat("r1");
        Intent[] stopped = new Intent[1];
        // getNextStoppedService removes one entry per call, so the assignment inside the condition
        // keeps the intent that ended the wait; the one-element array is there because the lambda
        // cannot assign a local.
        waitFor(() -> (stopped[0] = shadowOf(app).getNextStoppedService()) != null);
        assertEquals(ScreenShareService.class.getName(), stopped[0].getComponent().getClassName());
    }

    @Test
    public void notificationActionsDoTheirAction() throws Exception {
        String me = state.getName();
        // No menu tap comes first, so the receiver alone must make this device the presenter.
        tapNotification("si.ralvelix.hhone.action.presentation.acquire");
        waitFor(() -> state.operatorsByName.containsKey(me));
        // The singleton list shows r1 has exactly one presenter, this device.
        assertEquals(Collections.singletonList(me), hub.hub.presenters("r1"));

        tapNotification("si.ralvelix.hhone.action.presentation.pause");
        waitFor(() -> paused(me));
        tapNotification("si.ralvelix.hhone.action.presentation.resume");
        waitFor(() -> !paused(me));

        tapNotification("si.ralvelix.hhone.action.presentation.lock");
        waitFor(() -> hub.hub.locked("r1") && state.presentationLocked);
        tapNotification("si.ralvelix.hhone.action.presentation.unlock");
        waitFor(() -> !hub.hub.locked("r1") && !state.presentationLocked);

        // Release empties both the hub's presenter list and the local operator map, so the test
        // ends with no presenter.
        tapNotification("si.ralvelix.hhone.action.presentation.release");
        waitFor(() -> hub.hub.presenters("r1").isEmpty() && state.operatorsByName.isEmpty());
    }
}
