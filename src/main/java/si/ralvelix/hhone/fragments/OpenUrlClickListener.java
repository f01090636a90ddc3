/*
 * Preference click handler that builds an intent from a decoded action and a URI, made of a
 * decoded prefix followed by the hub's address, and starts it from the settings fragment.
 */
package si.ralvelix.hhone.fragments;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import si.ralvelix.hhone.events.DiscoveryEvent;
import si.ralvelix.hhone.utils.RoomInfo;

class OpenUrlClickListener implements Preference.OnPreferenceClickListener {
  final SettingsFragment owner;
  @Override
  public boolean onPreferenceClick(Preference preference) {
    final Intent intent=new Intent(RoomInfo.decrypt(""), Uri.parse(DiscoveryEvent.decrypt("")+owner.hubInfo.address));
    owner.startActivity(intent);
    // Returning false reports the click as not consumed by this listener.
    return false;
  }
  OpenUrlClickListener(SettingsFragment owner) {
    this.owner=owner;
  }
}
