package si.ralvelix.hhone.fragments;

import si.ralvelix.hhone.utils.AppConstants;

class DiscoverPhaseResetTask implements Runnable {
	final RoomLoadTask owner;
	@Override
	public void run() {
		owner.owner.fragment.appConfig.discoverByIpPhase=AppConstants.DiscoverByIPPhase.FINISHED;
		owner.owner.fragment.updateView();
	}
	DiscoverPhaseResetTask(RoomLoadTask owner) {
		this.owner=owner;
	}
}
