package si.ralvelix.hhone.fragments;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

/**
 * Stores the HD resolution preference.
 */
class HdResolutionPrefListener implements Preference.OnPreferenceChangeListener {
    /**
     * Settings fragment.
     */
    final SettingsFragment owner;

    /**
     * Constructor.
     *
     * @param owner Reference to a settings fragment.
     */
    HdResolutionPrefListener(final SettingsFragment owner) {
        this.owner = owner;
    }

    /**
     * Handles preference change.
     *
     * @param preference  Preference.
     * @param newValue    New value.
     * @return            True in any case.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        owner.settings.hdResolution = Boolean.valueOf(newValue.toString());
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(owner.settings.context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("HD_STX_RESOLUTION", owner.settings.hdResolution);
        editor.apply();
        return true;
    }
}
