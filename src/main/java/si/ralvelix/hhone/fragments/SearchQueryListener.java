/*
 * Passes each text change and submit from the search field on to SearchViewFragment, which updates
 * its filter or starts a discovery.
 */
package si.ralvelix.hhone.fragments;

import androidx.appcompat.widget.SearchView;

/**
 * Hands the search text to its fragment.
 */
class SearchQueryListener implements SearchView.OnQueryTextListener {
    final SearchViewFragment fragment;

    SearchQueryListener(SearchViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        fragment.onSubmit();
        // Returning true tells SearchView the event was handled here.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        fragment.onFilterChanged(newText);
        return true;
    }
}
