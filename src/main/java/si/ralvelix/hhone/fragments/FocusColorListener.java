/*
 * Recolors the hub picker when focus changes. While focused it uses a lighter grey with white
 * selected text; when unfocused it uses darker greys, so the focused control stands out.
 */
package si.ralvelix.hhone.fragments;

import android.graphics.Color;
import android.view.View;

class FocusColorListener implements View.OnFocusChangeListener {
	final HubListFragment owner;
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// All four colors use alpha 255, so they are fully opaque; only the grey levels
			// change.
			owner.hubPicker.setTextColor(Color.argb(255, 151, 151, 151));
			owner.hubPicker.setSelectedTextColor(Color.argb(255, 255, 255, 255));
		} else {
			owner.hubPicker.setTextColor(Color.argb(255, 51, 51, 51));
			owner.hubPicker.setSelectedTextColor(Color.argb(255, 150, 150, 150));
		}
	}
	FocusColorListener(HubListFragment owner) {
		this.owner=owner;
	}
}
