/*
 * Handles a change of the show-name OSD setting. The new value is stored in the session state and
 * saved to the default shared preferences. An event is then posted so main-thread listeners can
 * update the name display.
 */
package si.ralvelix.hhone.fragments;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.events.UserInteractionEvent;

class ShowNameOsdPreferenceListener implements Preference.OnPreferenceChangeListener {
    final SettingsFragment host;

    ShowNameOsdPreferenceListener(SettingsFragment fragment) {
        host = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Parsing the text turns anything other than "true" (in any case) into false.
        host.sessionState.showNameOsd = Boolean.valueOf(newValue.toString());
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(host.sessionState.context).edit();
        editor.putBoolean("SHOWNAMEOSD", host.sessionState.showNameOsd);
        editor.apply();
        // Posted after the session flag is set, so receivers read the new value.
        EventBus.postOnMainThread(new UserInteractionEvent(UserInteractionEvent.UserInteractionEventType.SHOW_NAME_OSD_CHANGED));
        return true;
    }
}
