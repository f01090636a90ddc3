/*
 * Same finish step as the discover reset, but it reaches the fragment through the room load task's
 * host: set the phase to FINISHED, then redraw.
 */
package si.ralvelix.hhone.fragments;

import si.ralvelix.hhone.utils.AppConstants;

class DiscoverPhaseResetTask implements Runnable {
	final RoomLoadTask owner;
	@Override
	public void run() {
		owner.host.fragment.appConfig.discoverPhase=AppConstants.DiscoverByIPPhase.FINISHED;
		owner.host.fragment.updateView();
	}
	DiscoverPhaseResetTask(RoomLoadTask owner) {
		this.owner=owner;
	}
}
