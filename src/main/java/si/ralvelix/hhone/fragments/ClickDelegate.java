package si.ralvelix.hhone.fragments;

import android.view.View;

/**
 * Click handling delegate.
 */
class ClickDelegate implements View.OnClickListener {
    /**
     * Reference to the owner fragment.
     */
    final KeyboardFragment owner;

    /**
     * Constructor.
     *
     * @param owner Reference to the owner fragment.
     */
    ClickDelegate(final KeyboardFragment owner) {
        this.owner = owner;
    }

    /**
     * Passes the click to owner fragment.
     *
     * @param view Clicked view.
     */
    @Override
    public void onClick(View view) {
        owner.onKeyClick(view);
    }
}
