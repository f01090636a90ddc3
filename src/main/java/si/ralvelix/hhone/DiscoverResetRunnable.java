package si.ralvelix.hhone;

import si.ralvelix.hhone.utils.AppConfig;

class DiscoverResetRunnable implements Runnable {
    @Override
    public void run() {

        owner.activity.appConfig.discoveryPhase = AppConfig.DiscoverByIPPhase.INITIAL;
        owner.activity.inputFragment.restartDiscovery();

    }

    DiscoverResetRunnable(HubConnectTask owner) {
        this.owner = owner;
    }

    final HubConnectTask owner;
}
