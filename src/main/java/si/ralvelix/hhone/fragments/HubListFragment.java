/*
 * Builds the TV's pickers from SessionManager's hubs and rooms. restartDiscovery copies each map
 * under its own lock, then fills the pickers outside it. It keeps the previous choices by name or
 * key and falls back to the first entry. The listeners made in onViewCreated share the fragment's
 * fields, mainly selectedRoom, which RoomJoinListener reads to join. Bus events reach
 * onRoomSelected only between onResume and onPause.
 */
package si.ralvelix.hhone.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import si.ralvelix.hhone.R;
import si.ralvelix.hhone.TvActivity;
import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.events.RoomInfoHolder;
import si.ralvelix.hhone.singleton.SessionManager;
import si.ralvelix.hhone.singleton.SessionState;
import si.ralvelix.hhone.utils.RoomInfo;
import si.ralvelix.hhone.utils.RoomPicker;

/**
 * The TV's hub list: a picker of the known hubs and a picker of the selected hub's rooms.
 */
public class HubListFragment extends Fragment {
    static Logger log = LoggerFactory.getLogger(HubListFragment.class);
    static final String ROOM_LABEL = "room";
    static final double FOCUS_RATIO = 0.2;

    final SessionManager hubData = SessionManager.getInstance();
    final SessionState state = SessionState.getInstance();
    final SessionState appState = state;
    /**
     * Set only when attached to a TvActivity, otherwise null; HostButtonListener checks for that.
     */
    TvActivity hubConnector;

    RoomPicker hubPicker;
    RoomPicker roomPicker;
    ImageView favoriteIcon;
    TextView statusText;
    Button selectButton;
    Button joinButton;
    /**
     * Layout width read once in onViewCreated, the base that scaledWidth scales.
     */
    int iconWidth;

    Pair selectedHub;
    Pair<String, Object> selectedRoom;
    /**
     * The room last asked to join (key = the room's URL).
     */
    public Pair<String, Object> joinedRoom;
    /**
     * The host last typed into the host dialog.
     */
    public String host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TvActivity) {
            hubConnector = (TvActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tv_fragment_hub_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hubPicker = view.findViewById(R.id.tv_hub_picker);
        roomPicker = view.findViewById(R.id.tv_room_picker);
        favoriteIcon = view.findViewById(R.id.tv_favorite_icon);
        statusText = view.findViewById(R.id.tv_hub_status);
        selectButton = view.findViewById(R.id.tv_hub_select);
        joinButton = view.findViewById(R.id.tv_room_join);
        // Read before any focus listener can change the icon's size.
        iconWidth = favoriteIcon.getLayoutParams().width;

        hubPicker.setOnFocusChangeListener(new FocusColorListener(this));
        selectButton.setOnClickListener(new PairSelectListener(this));
        view.findViewById(R.id.tv_host_button).setOnClickListener(new HostButtonListener(this));
        roomPicker.setOnValueChangedListener(new RoomPickerChangeListener(this));
        roomPicker.setOnClickListener(new RoomJoinListener(this));
        joinButton.setOnClickListener(new RoomJoinListener(this));
        favoriteIcon.setOnClickListener(new FavoriteClickListener(this));
        favoriteIcon.setOnFocusChangeListener(new FocusWidthListener(this));
        restartDiscovery();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so onRoomSelected hears nothing while paused.
        try { EventBus.getBus().register(this); } catch (Exception ignored) {
        }
        // Hubs and rooms may have changed while paused.
        restartDiscovery();
    }

    @Override
    public void onPause() {
        super.onPause();
        try { EventBus.getBus().unregister(this); } catch (Exception ignored) {
        }
    }

    /**
     * Extra width of the focused favourite icon: a share of its width in the layout.
     */
    int scaledWidth(double ratio) {
        // Rounded share of the layout width: iconWidth 100 and ratio 0.2 give 20.
        return (int) Math.round(iconWidth * ratio);
    }

    /**
     * Fills both pickers again from the hub helper's hubs and rooms, keeping the selections.
     */
    public void restartDiscovery() {
        // TvActivity can call this before the view exists, since showFragment's commit runs later;
        // the pickers are filled in onViewCreated instead.
        if (hubPicker == null || getView() == null) {
            return;
        }
        List<Pair<String, String>> hubs = new ArrayList<>();
        hubData.hubsLock.lock();
        try {
            // Copying into a TreeMap sorts hubs by name and keeps the lock only for the copy.
            for (Map.Entry<String, String> hub : new TreeMap<>(hubData.hubs).entrySet()) {
                hubs.add(new Pair<>(hub.getKey(), hub.getValue()));
            }
        } finally {
            hubData.hubsLock.unlock();
        }
        String[] hubNames = new String[hubs.size()];
        int hubIndex = 0;
        for (int i = 0; i < hubs.size(); i++) {
            hubNames[i] = hubs.get(i).first;
            // Selection is kept by hub name, from selectedHub or else the session's hubName. With
            // hubs A, B, C and hubName B the index is 1, and no match leaves index 0.
            if (hubNames[i].equals(selectedHub != null ? selectedHub.first : state.hubName)) {
                hubIndex = i;
            }
        }
        hubPicker.setValues(hubNames);
        hubPicker.setValue(hubIndex);
        // The tag carries the list in picker order, or null when there are no hubs.
        hubPicker.setTag(hubs.isEmpty() ? null : hubs);
        selectButton.setEnabled(!hubs.isEmpty());

        List<Pair<String, RoomInfo>> rooms = new ArrayList<>();
        hubData.roomsLock.lock();
        try {
            for (Map.Entry<String, RoomInfo> room : hubData.rooms.entrySet()) {
                rooms.add(new Pair<>(room.getKey(), room.getValue()));
            }
        } finally {
            hubData.roomsLock.unlock();
        }
        // Sorted after the lock is released, on the copied list.
        Collections.sort(rooms, new FragmentRoomComparator(this));
        String[] roomNames = new String[rooms.size()];
        int roomIndex = 0;
        for (int i = 0; i < rooms.size(); i++) {
            roomNames[i] = rooms.get(i).second.name;
            // The previous room is matched by key, not by its shown name.
            if (selectedRoom != null && rooms.get(i).first.equals(selectedRoom.first)) {
                roomIndex = i;
            }
        }
        roomPicker.setValues(roomNames);
        roomPicker.setValue(roomIndex);
        roomPicker.setTag(rooms.isEmpty() ? null : rooms);
        // If the previous room is gone, the selection moves to the first room in sorted order.
        selectedRoom = rooms.isEmpty() ? null : (Pair) rooms.get(roomIndex);
        joinButton.setEnabled(selectedRoom != null);
        favoriteIcon.setEnabled(selectedRoom != null);
        updateFavoriteIcon();

        // The message (a string resource id) shows only when there are no rooms, for example the
        // no-hub text after a failed lookup; otherwise the status is blanked.
        if (rooms.isEmpty() && state.messageId != 0) {
            statusText.setText(state.messageId);
        } else {
            statusText.setText("");
        }
    }

    void updateFavoriteIcon() {
        // A room counts as favourite when lastSeenByName holds its key.
        if (selectedRoom != null && state.lastSeenByName.containsKey(selectedRoom.first)) {
            favoriteIcon.setImageResource(R.drawable.ic_star_white_193x182dp);
        } else {
            favoriteIcon.setImageResource(R.drawable.ic_star_border_white_208x191dp);
        }
    }

    @Subscribe
    public void onRoomSelected(RoomInfoHolder holder) {
        // The event can come before onViewCreated has found the icon.
        if (favoriteIcon != null) {
            updateFavoriteIcon();
        }
    }
}
