package si.ralvelix.hhone;

import si.ralvelix.hhone.utils.AppConfig;

class DiscoverPhaseRunnable implements Runnable {
    @Override
    public void run() {

        owner.activity.appConfig.discoveryPhase = AppConfig.DiscoverByIPPhase.INITIAL;
        owner.activity.inputFragment.restartDiscovery();

    }

    DiscoverPhaseRunnable(TvPhaseRunnable owner) {
        this.owner = owner;
    }

    final TvPhaseRunnable owner;
}
