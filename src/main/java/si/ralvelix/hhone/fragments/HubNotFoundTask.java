/*
 * Probes the given address for hubs, then, under the hubs lock, stores the requested hub name and
 * sets the no-hub message if no hub was found.
 */
package si.ralvelix.hhone.fragments;

import java.net.InetAddress;

import si.ralvelix.hhone.R;

class HubNotFoundTask implements Runnable {
	final DiscoverFragmentHolder owner;
	final InetAddress address;
	final String hubName;
	@Override
	public void run() {
		owner.fragment.appState.discoverHubs(address);
		owner.fragment.appState.hubsLock.lock();
		try {
			owner.fragment.appConfig.hubName=hubName;
			if (owner.fragment.appState.hubs.size() == 0) {
				owner.fragment.appConfig.messageId=R.string.MOBILE_TEXT_NOHUB;
			}
		} finally {
			owner.fragment.appState.hubsLock.unlock();
		}
		// The UI-thread update is queued only after the lock is released, so it sees hubName and
		// messageId already set.
		owner.fragment.appConfig.activity.runOnUiThread(new DiscoverByIpRunnable(this));
	}
	HubNotFoundTask(DiscoverFragmentHolder owner, InetAddress address, String hubName) {
		this.owner=owner;
		this.address=address;
		this.hubName=hubName;
	}
}
