package si.ralvelix.hhone.fragments;

import android.view.View;

/**
 * Inner class to handle showing of presenter chooser dialog.
 */
class PlayerLongClickListener implements View.OnLongClickListener {
    /**
     * Reference to owner fragment.
     */
    final SessionPlayerFragment owner;

    /**
     * Constructor.
     *
     * @param owner Reference to owner fragment.
     */
    PlayerLongClickListener(final SessionPlayerFragment owner) {
        this.owner = owner;
    }

    /**
     * Handles long press by player view.
     *
     * @param view Player view.
     */
    @Override
    public boolean onLongClick(View view) {
        owner.showPresenterChooser();
        return false;
    }
}
