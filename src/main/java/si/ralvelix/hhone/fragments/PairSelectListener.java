/*
 * Connect-button handler: it takes the hub list stored as the picker's tag, picks the entry at the
 * picker's current value, and connects using that pair's first element.
 */
package si.ralvelix.hhone.fragments;

import android.util.Pair;
import android.view.View;

import java.util.List;

import si.ralvelix.hhone.events.MultipresentationEvent;

class PairSelectListener implements View.OnClickListener {
	final HubListFragment owner;
	@Override
	public void onClick(View v) {
		List hubs;
		// A null tag means no hub list is attached to the picker, so the click is only logged.
		if ((hubs=(List) owner.hubPicker.getTag()) != null) {
			owner.appState.hubSelected=true;
			owner.selectedHub=(Pair) hubs.get(owner.hubPicker.getValue());
			owner.hubConnector.connect((String) owner.selectedHub.first);
		} else {
			HubListFragment.log.debug(MultipresentationEvent.decrypt(""));
		}
	}
	PairSelectListener(HubListFragment owner) {
		this.owner=owner;
	}
}
