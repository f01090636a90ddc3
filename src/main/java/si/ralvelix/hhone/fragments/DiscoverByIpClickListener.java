package si.ralvelix.hhone.fragments;

import android.view.View;

import si.ralvelix.hhone.utils.AppConstants;

/**
 * Starts hub discovery by IP address on click.
 */
class DiscoverByIpClickListener implements View.OnClickListener {
    /**
     * Reference to the containing fragment.
     */
    final SearchViewFragment fragment;

    /**
     * Constructor.
     *
     * @param fragment Reference to the containing fragment.
     */
    DiscoverByIpClickListener(final SearchViewFragment fragment) {
        this.fragment = fragment;
    }
    /**
     * Initiates hub discovery by IP.
     *
     * @param view View being clicked.
     */
    @Override
    public void onClick(View view) {
        fragment.appConfig.discoverPhase = AppConstants.DiscoverByIPPhase.START;
        fragment.startDiscovery();
    }
}
