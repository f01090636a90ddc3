/*
 * Probes the given address for hubs, then, while holding the hubs lock, stores the requested hub
 * name and sets the no-hub message if the hub list is still empty.
 */
package si.ralvelix.hhone;

import java.net.InetAddress;

class HubConnectTask implements Runnable {
	final TvActivity activity;
	final InetAddress address;
	final String hubName;
	@Override
	public void run() {
		activity.appState.discoverHubs(address);
		activity.appState.hubsLock.lock();
		try {
			activity.appConfig.hubName=hubName;
			if (activity.appState.hubs.size() == 0) {
				activity.appConfig.messageId=R.string.MOBILE_TEXT_NOHUB;
			}
		} finally {
			activity.appState.hubsLock.unlock();
		}
		// This is queued on the UI thread only after the lock is released, so the reset sees
		// hubName and messageId already written.
		activity.appConfig.activity.runOnUiThread(new DiscoverResetRunnable(this));
	}
	HubConnectTask(TvActivity activity, InetAddress address, String hubName) {
		this.activity=activity;
		this.address=address;
		this.hubName=hubName;
	}
}
