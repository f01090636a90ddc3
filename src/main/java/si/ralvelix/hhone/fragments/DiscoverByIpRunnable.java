package si.ralvelix.hhone.fragments;

import si.ralvelix.hhone.utils.AppConstants;

/**
 * Resets the discovery phase and restarts discovery.
 */
class DiscoverByIpRunnable implements Runnable {
    /**
     * Reference to the task that enclosed the runnable.
     */
    final HubNotFoundTask task;

    /**
     * Constructor.
     *
     * @param task Task that encloses the runnable.
     */
    DiscoverByIpRunnable(final HubNotFoundTask task) {
        this.task = task;
    }

    /**
     * Resets the discovery state machine.
     */
    @Override
    public void run() {
        task.owner.fragment.appConfig.discoverPhase = AppConstants.DiscoverByIPPhase.IDLE;
        task.owner.fragment.startDiscovery();
    }
}
