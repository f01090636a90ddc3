package si.ralvelix.hhone.fragments;

import si.ralvelix.hhone.utils.AppConstants;

/**
 * Resets the discovery phase and restarts discovery.
 */
class DiscoverByIpRetryRunnable implements Runnable {
    /**
     * Reference to the runnable that enclosed this one.
     */
    final UiPostRunnable uiPost;

    /**
     * Constructor.
     *
     * @param uiPost UI post runnable that encloses this one.
     */
    DiscoverByIpRetryRunnable(final UiPostRunnable uiPost) {
            this.uiPost = uiPost;
    }

    /**
     * Resets the discovery state machine.
     */
    @Override
    public void run() {
        uiPost.host.fragment.appConfig.discoverPhase = AppConstants.DiscoverByIPPhase.IDLE;
        uiPost.host.fragment.startDiscovery();
    }
}
