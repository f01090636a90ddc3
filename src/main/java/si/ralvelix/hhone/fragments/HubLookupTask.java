/*
 * Runs off the main thread. A failed lookup stores the typed address as hub name and the no-hub
 * message, then resets the discover phase on the UI thread. A resolved address carries on with
 * HubNotFoundTask on this same thread, using the fragment's holder.
 */
package si.ralvelix.hhone.fragments;

import java.net.InetAddress;

import si.ralvelix.hhone.R;

/**
 * Resolves the typed hub address off the main thread, then looks for a hub there (HubNotFoundTask).
 */
class HubLookupTask implements Runnable {
    final SearchViewFragment fragment;
    final String address;

    HubLookupTask(SearchViewFragment fragment, String address) {
        this.fragment = fragment;
        this.address = address;
    }

    @Override
    public void run() {
        InetAddress inetAddress = null;
        try {
            inetAddress = InetAddress.getByName(address);
        } catch (Exception ignored) {
        }
        if (inetAddress == null) {
            fragment.appConfig.hubName = address;
            fragment.appConfig.messageId = R.string.MOBILE_TEXT_NOHUB;
            fragment.appConfig.activity.runOnUiThread(new DiscoverPhaseResetRunnable(fragment.holder));
            return;
        }
        new HubNotFoundTask(fragment.holder, inetAddress, address).run();
    }
}
