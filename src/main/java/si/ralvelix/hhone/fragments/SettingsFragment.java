/*
 * Shows the app's settings. onCreate loads stored values through PrefUtils, inflates the
 * preference screen, attaches a change or click listener to each key it finds, and then copies
 * SessionState's flags into the check boxes. refresh can be called again later to re-sync the
 * boxes, and it does nothing before a screen exists. The three SessionState fields all hold the
 * same shared instance.
 */
package si.ralvelix.hhone.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;

import si.ralvelix.hhone.R;
import si.ralvelix.hhone.singleton.SessionState;
import si.ralvelix.hhone.utils.PrefUtils;

/**
 * The settings screen (res/xml/preferences.xml); each preference stores its value through its listener.
 */
public class SettingsFragment extends PreferenceFragment {
    final SessionState settings = SessionState.getInstance();
    final SessionState sessionState = settings;
    final SessionState hubInfo = settings;

    public SettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the screen is built and before refresh reads SessionState, so whatever it
        // loads is in place when the boxes are set.
        PrefUtils.load();
        addPreferencesFromResource(R.xml.preferences);
        onChange(PrefUtils.KEY_LAUNCH_ON_BOOT, new BootLaunchPreferenceListener(this));
        onChange(PrefUtils.KEY_HD_RESOLUTION, new HdResolutionPrefListener(this));
        onChange(PrefUtils.KEY_SHOW_PASSCODE_OSD, new PasscodeOsdPrefListener(this));
        onChange(PrefUtils.KEY_PREVIEW, new PreviewPrefListener(this));
        onChange(PrefUtils.KEY_PRIVATE_ROOM_ENTER, new PrivateRoomPrefListener(this));
        onChange(PrefUtils.KEY_SHOW_NAME_OSD, new ShowNameOsdPreferenceListener(this));
        onChange(PrefUtils.KEY_OPEN_SETTINGS, new OpenActivityPrefListener(this));
        onClick(PrefUtils.KEY_WEBSITE, new LinkClickListener(this));
        onClick(PrefUtils.KEY_HUB_PAGE, new OpenUrlClickListener(this));
        // Runs last, after the screen exists, because check finds no preferences before
        // addPreferencesFromResource.
        refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An opaque background and a clickable root keep whatever lies beneath this fragment from
        // showing through or receiving taps.
        view.setBackgroundColor(Color.WHITE);
        view.setClickable(true);
    }

    /**
     * Shows SessionState's values in the check boxes.
     */
    public void refresh() {
        // Before onCreate has inflated the screen there are no preferences to set, so the call
        // does nothing.
        if (getPreferenceScreen() == null) {
            return;
        }
        check(PrefUtils.KEY_LAUNCH_ON_BOOT, settings.launchOnBoot);
        check(PrefUtils.KEY_HD_RESOLUTION, settings.hdResolution);
        check(PrefUtils.KEY_SHOW_PASSCODE_OSD, settings.showPasscodeOsd);
        check(PrefUtils.KEY_PREVIEW, settings.preview);
        check(PrefUtils.KEY_PRIVATE_ROOM_ENTER, settings.privateRoomEnter);
        check(PrefUtils.KEY_SHOW_NAME_OSD, settings.showNameOsd);
    }

    private void check(String key, boolean value) {
        Preference preference = findPreference(key);
        // A key missing from the XML, or bound to a preference that is not a check box, is skipped
        // without error.
        if (preference instanceof CheckBoxPreference) {
            ((CheckBoxPreference) preference).setChecked(value);
        }
    }

    private void onChange(String key, Preference.OnPreferenceChangeListener listener) {
        Preference preference = findPreference(key);
        // A key absent from the resource gets no listener and throws nothing.
        if (preference != null) {
            preference.setOnPreferenceChangeListener(listener);
        }
    }

    private void onClick(String key, Preference.OnPreferenceClickListener listener) {
        Preference preference = findPreference(key);
        if (preference != null) {
            preference.setOnPreferenceClickListener(listener);
        }
    }
}
