/*
 * Checks MainActivity's start-up, its permission and activity-result callbacks, and the settings
 * screen reached from the home menu. start() resets state, builds the activity from StartTest's
 * launcher intent, drains the main looper and only then registers the test on the bus, so events
 * holds just the interaction types posted afterwards. The start-up test calls start() several
 * times to make onCreate reread the device name. Callbacks such as onRequestPermissionsResult and
 * onActivityResult are called directly, and results are read from SessionState, the default
 * SharedPreferences, the activity's gstreamerManager and Robolectric's shadows for toasts and
 * started activities.
 */
package si.ralvelix.hhone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.PopupMenu;

import com.squareup.otto.Subscribe;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import si.ralvelix.hhone.events.ByteStringDecoder;
import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.events.UserInteractionEvent;
import si.ralvelix.hhone.fragments.SettingsFragment;
import si.ralvelix.hhone.singleton.GStreamerManagement;
import si.ralvelix.hhone.singleton.SessionState;
import si.ralvelix.hhone.utils.AutoStartManagement;
import si.ralvelix.hhone.utils.PrefUtils;

/** The phone's start (name rule, old logs), permissions, settings, through MainActivity (the back button: PhoneBackTest). */
@RunWith(RobolectricTestRunner.class)
public class PhoneTest {
    /**
     * The Robolectric application, used for the files directory, the content resolver, the default
     * preferences and the shadow that records started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onInteraction(UserInteractionEvent event) {
        events.add(event.type);
    }

    /**
     * Each call builds a new activity after Fresh.reset, so calling it again makes start-up read
     * the settings afresh.
     */
    private MainActivity start() throws Exception {
        Fresh.reset();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, StartTest.launcher()).setup().get();
        idle();
        EventBus.getBus().register(this);
        return activity;
    }

    /**
     * Drains Robolectric's main looper so posted work runs before the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startNamesTheDeviceAndDeletesWeekOldFiles() throws Exception {
        // One day in milliseconds: 24 * 3600 * 1000 = 86,400,000.
        long day = 24L * 3600 * 1000;
        File dir = app.getExternalFilesDir(null);
        File old = new File(dir, "a");
        File recent = new File(dir, "b");
        assertTrue(old.createNewFile() && recent.createNewFile());
        // Eight days old is past the one-week cut-off and six days is within it, so the two files
        // sit on either side of the threshold.
        old.setLastModified(System.currentTimeMillis() - 8 * day);
        recent.setLastModified(System.currentTimeMillis() - 6 * day);
        // ShadowBuild sets Build.MANUFACTURER and Build.MODEL, which start-up uses when no other
        // name is found.
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Phone 7");

        MainActivity activity = start();
        // the log suffix is hidden (""): every file older than a week goes
        assertFalse(old.exists());
        assertTrue(recent.exists());
        // no name in the device's settings: maker and model
        String name = SessionState.getInstance().getName();
        // Only the start and the end are checked, so whatever joins maker and model is left open.
        assertTrue(name, name.startsWith("Acme") && name.endsWith("Phone 7"));

        // the device's name comes from Settings.Secure under the hidden key ""
        int max = activity.getResources().getInteger(R.integer.maxDeviceNameLength);
        Settings.Secure.putString(app.getContentResolver(), "", "Ann");
        start();
        assertEquals("Ann", SessionState.getInstance().getName());
        String longName = "Conference phone of the third floor";
        Settings.Secure.putString(app.getContentResolver(), "", longName);
        start();
        // The name is 35 characters long, so this holds while max is below 35: start-up keeps only
        // the first max characters.
        assertEquals(longName.substring(0, max), SessionState.getInstance().getName());

        // a name stored in the app's preferences would be under "" too, the key of the boolean reads before it
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("", "Bob").commit();
        try {
            // Start-up is expected to throw ClassCastException; fail() catches the case where it
            // gets through.
            start();
            fail();
        } catch (ClassCastException expected) {
            // the start stops at getBoolean("")
        }
    }

    @Test
    public void permissionResults() throws Exception {
        MainActivity activity = start();
        // onResume stops at the power-save check (PowerManager by a hidden name is null): nothing is asked
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(shadowOf(app).getNextStartedActivity());

        // the system's answer to the camera and microphone request (their names are hidden: "")
        String[] asked = {"", ""};
        // An empty grant array, as Android passes when a request is interrupted, must change
        // nothing; with one of the two refused, no resolutions are read either.
        activity.onRequestPermissionsResult(0, asked, new int[0]);
        activity.onRequestPermissionsResult(0, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertNull(activity.gstreamerManager.availableResolutions);
        // Only when both are granted are front and rear resolution lists filled.
        activity.onRequestPermissionsResult(0, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertNotNull(activity.gstreamerManager.availableResolutions);
        assertNotNull(activity.gstreamerManager.availableResolutionsRear);

        // back from the overlay permission page (request 1001): a toast while overlays are still refused
        activity.onActivityResult(1001, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.MOBILE_TEXT_GRANTPERMISSIONS), ShadowToast.getTextOfLatestToast());
        // Reset so the next check sees only a toast from the second call.
        ShadowToast.reset();
        ShadowSettings.setCanDrawOverlays(true);
        // Once ShadowSettings reports overlays as allowed, the return shows no toast.
        activity.onActivityResult(1001, Activity.RESULT_OK, null);
        assertNull(ShadowToast.getLatestToast());
    }

    /**
     * Finds the row whose Preference key matches and clicks it through ListView.performItemClick,
     * so the preference's own click handling runs, then drains the looper; rows that are not
     * Preference objects are passed over, and a key with no row ends the test with an
     * AssertionError naming it.
     */
    private static ListView click(SettingsFragment settings, String key) {
        ListView list = settings.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, adapter.getItemId(i));
                idle();
                return list;
            }
        }
        throw new AssertionError(key);
    }

    @Test
    public void settingsFromTheMenu() throws Exception {
        MainActivity activity = start();
        SessionState state = SessionState.getInstance();
        // the home screen's menu button: outside a room the menu holds Settings alone
        activity.findViewById(R.id.searchMenuButton).performClick();
        // popupMenu is private and read by reflection, so renaming that field breaks this test.
        Field field = MainActivity.class.getDeclaredField("popupMenu");
        field.setAccessible(true);
        android.view.Menu menu = ((PopupMenu) field.get(activity)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Each item must be visible exactly when it is the settings item.
            assertEquals(menu.getItem(i).getItemId() == R.id.menu_settings, menu.getItem(i).isVisible());
        }
        // Fires the settings item as if the user had chosen it.
        menu.performIdentifierAction(R.id.menu_settings, 0);
        idle();
        // SettingsFragment lives in the framework FragmentManager, not the support manager that
        // holds the body fragments.
        SettingsFragment settings = (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container_settings);
        assertNotNull(settings);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        // Each checkbox starts off, so one click turns it on; the assertions then read the stored
        // value and the state it drives.
        click(settings, PrefUtils.KEY_LAUNCH_ON_BOOT);
        assertTrue(prefs.getBoolean(PrefUtils.KEY_LAUNCH_ON_BOOT, false) && AutoStartManagement.isEnabled(app));

        click(settings, PrefUtils.KEY_HD_RESOLUTION);
        assertTrue(prefs.getBoolean(PrefUtils.KEY_HD_RESOLUTION, false));
        // The pipeline is restarted so the HD choice takes effect, giving an output width of 1280.
        activity.gstreamerManager.restartVideoPipeline();
        assertEquals(Integer.valueOf(1280), state.outputResolution.get("width"));

        click(settings, PrefUtils.KEY_SHOW_NAME_OSD);
        assertTrue(prefs.getBoolean(PrefUtils.KEY_SHOW_NAME_OSD, false));
        assertEquals(state.getName(), activity.gstreamerManager.engine.getOverlay(GStreamerManagement.SEND_PIPELINE));

        click(settings, PrefUtils.KEY_SHOW_PASSCODE_OSD);
        assertTrue(prefs.getBoolean(PrefUtils.KEY_SHOW_PASSCODE_OSD, false) && state.showPasscodeOsd);
        // SessionPlayerFragment refreshes on it; its digits are formatted with a hidden pattern
        assertTrue(events.contains(UserInteractionEvent.UserInteractionEventType.PASSCODE_OSD));

        // preview and private room: stored, read nowhere on the phone
        click(settings, PrefUtils.KEY_PREVIEW);
        assertTrue(prefs.getBoolean(PrefUtils.KEY_PREVIEW, false) && state.preview);

        click(settings, PrefUtils.KEY_PRIVATE_ROOM_ENTER);
        assertTrue(prefs.getBoolean(PrefUtils.KEY_PRIVATE_ROOM_ENTER, false) && state.privateRoomEnter);

        // the system settings, the web site and the hub page: intents with hidden actions
        click(settings, PrefUtils.KEY_OPEN_SETTINGS);
        // The action rows are not stored as preferences; they only start activities.
        assertFalse(prefs.contains(PrefUtils.KEY_OPEN_SETTINGS));
        assertEquals("", shadowOf(app).getNextStartedActivity().getAction());
        click(settings, PrefUtils.KEY_WEBSITE);
        assertNotNull(shadowOf(app).getNextStartedActivity());
        click(settings, PrefUtils.KEY_HUB_PAGE);
        // String.valueOf turns a null address into "null", so the comparison does not throw.
        assertEquals(String.valueOf(state.address), shadowOf(app).getNextStartedActivity().getDataString());

        // a refresh shows SessionState's values in the boxes
        state.preview = false;
        // The settings screen refreshes when a ByteStringDecoder is posted; idle runs the
        // main-thread post, after which the preview box shows the false just set.
        EventBus.postOnMainThread(new ByteStringDecoder());
        idle();
        assertFalse(((CheckBoxPreference) settings.findPreference(PrefUtils.KEY_PREVIEW)).isChecked());

        // With settings open, back removes the settings fragment and the activity keeps running.
        activity.onBackPressed();
        idle();
        assertNull(activity.getFragmentManager().findFragmentById(R.id.fragment_container_settings));
        assertFalse(activity.isFinishing());
    }
}
