package si.ralvelix.hhone.fragments;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

/**
 * Stores the private room enter preference.
 */
class PrivateRoomPrefListener implements Preference.OnPreferenceChangeListener {

    /**
     * Settings fragment.
     */
    final SettingsFragment owner;

    /**
     * Constructor.
     *
     * @param owner Reference to a settings fragment.
     */
    PrivateRoomPrefListener(final SettingsFragment owner) {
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
        owner.settings.privateRoomEnter = Boolean.parseBoolean(newValue.toString());
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(owner.settings.context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("PRIVATEROOMENTER", owner.settings.privateRoomEnter);
        editor.apply();
        return true;
    }
}
