/*
 * Moves the shared search fragment into a screen's container, retrying later on the screen's view
 * queue when the move cannot happen yet.
 */
package si.ralvelix.hhone.fragments;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Shows the search fragment in a screen's container once the screen's transaction is done.
 */
class SearchAttachRunnable implements Runnable {
    /**
     * Each retry posts attempt + 1, so the chain stops once attempt reaches this cap.
     */
    static final int MAX_ATTEMPTS = 5;

    final Fragment owner;
    final int containerId;
    final int attempt;

    SearchAttachRunnable(Fragment owner, int containerId, int attempt) {
        this.owner = owner;
        this.containerId = containerId;
        this.attempt = attempt;
    }

    @Override
    public void run() {
        SearchViewFragment search = SearchViewFragment.current;
        // attachTo also returns true when the container is missing, so only a refused move leads
        // to a retry. A null current fragment ends the chain.
        if (search == null || search.attachTo(owner, containerId)) {
            return;
        }
        View view = owner.getView();
        // A screen whose view is gone ends the retries.
        if (view != null && attempt < MAX_ATTEMPTS) {
            view.post(new SearchAttachRunnable(owner, containerId, attempt + 1));
        }
    }
}
