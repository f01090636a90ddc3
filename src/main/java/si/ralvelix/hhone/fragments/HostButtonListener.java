/*
 * Passes the click to the TvActivity the hub list is attached to; in any other activity the click
 * does nothing.
 */
package si.ralvelix.hhone.fragments;

import android.view.View;

/**
 * Opens the TV's host dialog.
 */
class HostButtonListener implements View.OnClickListener {
    final HubListFragment owner;

    @Override
    public void onClick(View view) {
        if (owner.hubConnector != null) {
            owner.hubConnector.showHostDialog();
        }
    }

    HostButtonListener(final HubListFragment owner) {
        this.owner = owner;
    }
}
