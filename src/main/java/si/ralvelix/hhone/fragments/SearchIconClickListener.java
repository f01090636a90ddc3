package si.ralvelix.hhone.fragments;

import android.view.View;

import si.ralvelix.hhone.events.MenuEvent;

/**
 * Expands the search view on click.
 */
class SearchIconClickListener implements View.OnClickListener {
    /**
     * Reference to the containing fragment.
     */
    final SearchViewFragment fragment;

    /**
     * Constructor.
     */
    SearchIconClickListener(final SearchViewFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * @param view Clicked view.
     */
    @Override
    public void onClick(View view) {
        SearchViewFragment.log.error(MenuEvent.decrypt(""));
        fragment.searchView.setIconified(false);
    }
}
