package si.ralvelix.hhone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import si.ralvelix.hhone.R;

/**
 * The home screen: a title and the search field (SearchViewFragment) where the user types a room name
 * or the hub's address.
 */
public class HomeFragment extends Fragment {
    public HomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.post(new SearchAttachRunnable(this, R.id.homeSearchContainer, 0));
    }

    public void refresh() {
        SearchViewFragment search = SearchViewFragment.current;
        if (search != null && search.getParentFragment() == this) {
            search.refresh();
        }
    }
}
