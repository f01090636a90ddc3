package si.ralvelix.hhone.fragments;

import android.content.Intent;
import android.preference.Preference;

import si.ralvelix.hhone.StringDecoder;

/**
 * Starts an activity on preference change.
 */
class OpenActivityPrefListener implements Preference.OnPreferenceChangeListener {
    /**
     * Settings fragment.
     */
    final SettingsFragment owner;

    /**
     * Constructor.
     *
     * @param owner Reference to a settings fragment.
     */
    OpenActivityPrefListener(final SettingsFragment owner) {
        this.owner = owner;
    }

    /**
     * Starts the activity.
     *
     * @param preference  Preference.
     * @param newValue    New value.
     * @return            False.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        /*
        Build the intent and start the activity.
         */
        Intent intent = new Intent(StringDecoder.decrypt(""));
        owner.startActivity(intent);
        return false;
    }
}
