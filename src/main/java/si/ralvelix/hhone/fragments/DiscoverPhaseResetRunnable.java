/*
 * Marks discovery by IP as FINISHED and then redraws the discover fragment, so updateView shows
 * the finished phase.
 */
package si.ralvelix.hhone.fragments;

import si.ralvelix.hhone.utils.AppConstants;

class DiscoverPhaseResetRunnable implements Runnable {
	final DiscoverFragmentHolder owner;
	@Override
	public void run() {
		owner.fragment.appConfig.discoverPhase=AppConstants.DiscoverByIPPhase.FINISHED;
		owner.fragment.updateView();
	}
	DiscoverPhaseResetRunnable(DiscoverFragmentHolder owner) {
		this.owner=owner;
	}
}
