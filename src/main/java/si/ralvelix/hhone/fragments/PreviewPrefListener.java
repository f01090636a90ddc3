package si.ralvelix.hhone.fragments;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.events.UserInterfaceEvent;

/**
 * Stores the preview preference.
 */
class PreviewPrefListener implements Preference.OnPreferenceChangeListener {
    /**
     * Settings fragment.
     */
    final SettingsFragment owner;

    /**
     * Constructor.
     *
     * @param owner Reference to a settings fragment.
     */
    PreviewPrefListener(final SettingsFragment owner) {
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
        owner.settings.preview = Boolean.valueOf(newValue.toString());
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(owner.settings.context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("PREVIEW", owner.settings.preview);
        editor.apply();

        /*
        Notify listeners about the change.
         */
        EventBus.postOnMainThread(new UserInterfaceEvent(UserInterfaceEvent.UserInterfaceEventType.REFRESH));
        return true;
    }

}
