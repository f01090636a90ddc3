package si.ralvelix.hhone.fragments;

import android.graphics.Typeface;
import android.util.Pair;

import java.util.List;
import java.util.Map;

import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.events.RoomInfoHolder;
import si.ralvelix.hhone.utils.RoomInfo;
import si.ralvelix.hhone.utils.RoomPicker;

/**
 * Inner class handling changes of selected value.
 */
class RoomPickerChangeListener implements RoomPicker.OnValueChangeListener {
    /**
     * The containing Hub list fragment.
     */
    final HubListFragment owner;

    /**
     * Posts a RoomInfoHolder with selected room info.
     *
     * @param picker Picker control.
     * @param oldVal Previous picker value.
     * @param newVal Current picker value.
     */
    @Override
    public void onValueChange(RoomPicker picker, int oldVal, int newVal) {
        owner.selectedRoom =
                (Pair) ((List) picker.getTag()).get(newVal);
        /*
        Bold font for selected room if there are participants.
         */
        if (owner.selectedRoom != null &&
                owner.hubData.rooms.get(owner.selectedRoom.first) != null &&
                owner.hubData.rooms.get(owner.selectedRoom.first).participants > 0) {
            Typeface boldFont = Typeface.create(owner.state.fontFamily, Typeface.BOLD);
            owner.roomPicker.setSelectedTypeface(boldFont);
        } else {
            owner.roomPicker.setSelectedTypeface(owner.state.defaultTypeface);
        }
        /*
        Forwarding the information about the selected room.
         */
        for (Map.Entry<String, RoomInfo> room : owner.hubData.rooms.entrySet()) {
            if (room.getKey().equals(owner.selectedRoom.first)) {
                EventBus.postOnMainThread(new RoomInfoHolder(room.getValue()));
            }
        }
    }

    /**
     * Constructor.
     */
    RoomPickerChangeListener(final HubListFragment owner) {
        this.owner = owner;
    }
}
