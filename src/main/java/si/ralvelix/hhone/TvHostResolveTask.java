package si.ralvelix.hhone;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Resolves the host typed into the host dialog and looks for hubs there (HubConnectTask);
 * an unknown host ends with the "no hub" text in the hub list.
 */
class TvHostResolveTask implements Runnable {
    final TvActivity activity;
    final String host;

    @Override
    public void run() {
        InetAddress address = null;
        try {
            if (!host.isEmpty()) {
                address = InetAddress.getByName(host);
            }
        } catch (UnknownHostException e) {
            address = null;
        }
        if (address == null) {
            activity.appConfig.messageId = R.string.MOBILE_TEXT_NOHUB;
            new TvPhaseRunnable(activity).run();
        } else {
            new HubConnectTask(activity, address, host).run();
        }
    }

    TvHostResolveTask(final TvActivity activity, final String host) {
        this.activity = activity;
        this.host = host;
    }
}
