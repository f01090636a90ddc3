/*
 * refresh copies the rooms that match the search filter while holding roomsLock, sorts them
 * outside it, and rebuilds every row from scratch. Each row's favourite state is read under
 * favoritesLock. The message line tells an empty room list apart from a filter that matches
 * nothing. Both onViewCreated and outside callers can trigger refresh, which returns early when no
 * view exists.
 */
package si.ralvelix.hhone.fragments;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import si.ralvelix.hhone.R;
import si.ralvelix.hhone.singleton.SessionManager;
import si.ralvelix.hhone.singleton.SessionState;
import si.ralvelix.hhone.utils.RoomInfo;

/**
 * The list of rooms: the search field on top, then one row per room matching the filter
 * (RoomOrderComparator order), each with its name, a join button and a favourite star.
 */
public class RoomListFragment extends Fragment {
    static Logger log = LoggerFactory.getLogger(RoomListFragment.class);
    static final String ROOM_LABEL = RoomListFragment.class.getSimpleName();

    final SessionState state = SessionState.getInstance();
    LinearLayout rows;
    TextView message;

    public RoomListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.room_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rows = view.findViewById(R.id.roomListRows);
        message = view.findViewById(R.id.roomListMessage);
        // Posting defers attaching the search field until after onViewCreated returns.
        view.post(new SearchAttachRunnable(this, R.id.roomListSearchContainer, 0));
        refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulled so a refresh after the view is destroyed returns early.
        rows = null;
        message = null;
    }

    /**
     * Fills the list from SessionManager's rooms.
     */
    public void refresh() {
        if (getView() == null || rows == null) {
            return;
        }
        SessionManager manager = SessionManager.getInstance();
        String filter = SearchViewFragment.currentFilter();
        List<Pair<String, RoomInfo>> rooms = new ArrayList<>();
        int total;
        manager.roomsLock.lock();
        try {
            // Counts all rooms before filtering, so an empty list can be told apart from one where
            // nothing matches.
            total = manager.rooms.size();
            for (Map.Entry<String, RoomInfo> room : manager.rooms.entrySet()) {
                if (SearchViewFragment.matches(room.getValue().name, filter)) {
                    rooms.add(new Pair<>(room.getKey(), room.getValue()));
                }
            }
        } finally {
            manager.roomsLock.unlock();
        }
        Collections.sort(rooms, new RoomOrderComparator(this));

        // Every row is rebuilt on each refresh.
        rows.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        for (Pair<String, RoomInfo> room : rooms) {
            View row = inflater.inflate(R.layout.room_list_item, rows, false);
            TextView name = row.findViewById(R.id.roomName);
            // The name view's tag holds the room key.
            name.setTag(room.first);
            name.setText(room.second.name);
            boolean favorite;
            state.favoritesLock.lock();
            try {
                // The lock is taken for each row and held only for the lookup.
                favorite = state.lastSeenByName.containsKey(room.first);
            } finally {
                state.favoritesLock.unlock();
            }
            ImageButton star = row.findViewById(R.id.roomStar);
            star.setImageResource(favorite ? R.drawable.ic_star_white_193x182dp : R.drawable.ic_star_border_white_208x191dp);
            star.setSelected(favorite);
            star.setContentDescription(getString(favorite ? R.string.phone_unstar : R.string.phone_star));
            rows.addView(row);
        }

        // No rooms at all shows the no-rooms text. With 3 rooms and none matching the filter, the
        // no-match text shows instead.
        if (total == 0) {
            message.setText(R.string.MOBILE_TEXT_NOROOMS);
            message.setVisibility(View.VISIBLE);
        } else if (rooms.isEmpty()) {
            message.setText(R.string.phone_no_match);
            message.setVisibility(View.VISIBLE);
        } else {
            message.setVisibility(View.GONE);
        }
    }
}
