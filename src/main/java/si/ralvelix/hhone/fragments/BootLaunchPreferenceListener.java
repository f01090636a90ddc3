/*
 * Keeps the launch-on-boot setting in step in two places: the shared session state in memory and
 * the default shared preferences on disk.
 */
package si.ralvelix.hhone.fragments;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

class BootLaunchPreferenceListener implements Preference.OnPreferenceChangeListener {
    final SettingsFragment host;

    BootLaunchPreferenceListener(SettingsFragment fragment) {
        host = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The value is parsed from its text, so any value whose text is not "true" (in any case)
        // becomes false.
        host.sessionState.launchOnBoot = Boolean.parseBoolean(newValue.toString());
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(host.sessionState.context).edit();
        editor.putBoolean("GENERALLAUNCHONBOOT", host.sessionState.launchOnBoot);
        editor.apply();
        return true;
    }
}
