package si.ralvelix.hhone.fragments;

import android.view.View;
import android.view.ViewGroup;

/**
 * Inner class handling icon focus change events.
 */
class FocusWidthListener implements View.OnFocusChangeListener {
    /**
     * Reference to owning fragment.
     */
    final HubListFragment owner;

    /**
     * Constructor.
     *
     * @param owner Owning fragment.
     */
    FocusWidthListener(final HubListFragment owner) {
        this.owner = owner;
    }

    /**
     * Widens the icon when focused and narrows it back when focus is lost.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        ViewGroup.LayoutParams params = owner.favoriteIcon.getLayoutParams();
        if (hasFocus) {
            params.width += owner.scaledWidth(owner.FOCUS_RATIO);
        } else {
            params.width -= owner.scaledWidth(owner.FOCUS_RATIO);
        }
        owner.favoriteIcon.setLayoutParams(params);
        owner.favoriteIcon.requestLayout();
    }
}
