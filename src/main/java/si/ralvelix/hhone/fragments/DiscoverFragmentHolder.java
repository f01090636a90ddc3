package si.ralvelix.hhone.fragments;

/**
 * Holds the search fragment for the discover-by-IP tasks.
 */
class DiscoverFragmentHolder {
    final SearchViewFragment fragment;

    DiscoverFragmentHolder(SearchViewFragment fragment) {
        this.fragment = fragment;
    }
}
