/*
 * Hands control to the UI thread, where a discover-by-IP retry runnable runs with this object as
 * its owner.
 */
package si.ralvelix.hhone.fragments;

class UiPostRunnable implements Runnable {
    final DiscoverFragmentHolder host;

    UiPostRunnable(DiscoverFragmentHolder holder) {
        host = holder;
    }

    @Override
    public void run() {
        host.fragment.host.activity.runOnUiThread(new DiscoverByIpRetryRunnable(this));
    }
}
