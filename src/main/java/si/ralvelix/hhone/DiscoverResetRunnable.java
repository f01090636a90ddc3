/*
 * Resets the discover-by-IP phase of the HubConnectTask's activity to INITIAL, then restarts its
 * input fragment's discovery from that phase.
 */
package si.ralvelix.hhone;

import si.ralvelix.hhone.utils.AppConstants;

class DiscoverResetRunnable implements Runnable {
    @Override
    public void run() {

        owner.activity.appConfig.discoverPhase = AppConstants.DiscoverByIPPhase.INITIAL;
        owner.activity.inputFragment.restartDiscovery();

    }

    DiscoverResetRunnable(HubConnectTask owner) {
        this.owner = owner;
    }

    final HubConnectTask owner;
}
