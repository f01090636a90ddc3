/*
 * Opens a link when a settings entry is clicked. It builds an intent from an action string and a
 * URI string, both returned by decoder calls, and starts that intent from the settings fragment.
 */
package si.ralvelix.hhone.fragments;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import si.ralvelix.hhone.events.ByteStringDecoder;
import si.ralvelix.hhone.events.StringCodec;

class LinkClickListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment host;

    LinkClickListener(SettingsFragment fragment) {
        host = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(ByteStringDecoder.decrypt(""), Uri.parse(StringCodec.decrypt("")));
        host.startActivity(intent);
        // Returning false lets normal click handling for the preference continue.
        return false;
    }
}
