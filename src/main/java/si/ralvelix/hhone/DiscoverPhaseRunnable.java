/*
 * Run on the UI thread by TvPhaseRunnable; sets the discover-by-IP phase to INITIAL first, then
 * restarts discovery, so the restart begins at INITIAL.
 */
package si.ralvelix.hhone;

import si.ralvelix.hhone.utils.AppConstants;

class DiscoverPhaseRunnable implements Runnable {
    @Override
    public void run() {

        owner.activity.appConfig.discoverPhase = AppConstants.DiscoverByIPPhase.INITIAL;
        owner.activity.inputFragment.restartDiscovery();

    }

    DiscoverPhaseRunnable(TvPhaseRunnable owner) {
        this.owner = owner;
    }

    final TvPhaseRunnable owner;
}
