/*
 * Does nothing when no room is selected; otherwise it records the room and connects by its key.
 */
package si.ralvelix.hhone.fragments;

import android.view.View;

import si.ralvelix.hhone.singleton.SessionManager;
import si.ralvelix.hhone.utils.RoomInfo;

/**
 * Joins the room selected in the room picker.
 */
class RoomJoinListener implements View.OnClickListener {
    final HubListFragment owner;

    @Override
    public void onClick(View view) {
        if (owner.selectedRoom != null) {
            // Recorded before connecting; TvActivity reads joinedRoom for the welcome page's room
            // key, name and page URL.
            owner.joinedRoom = owner.selectedRoom;
            if (owner.selectedRoom.second instanceof RoomInfo) {
                // currentRoomId changes only when the value is a RoomInfo.
                owner.state.currentRoomId = ((RoomInfo) owner.selectedRoom.second).id;
            }
            SessionManager.getInstance().connectToRoom(owner.selectedRoom.first);
        }
    }

    RoomJoinListener(final HubListFragment owner) {
        this.owner = owner;
    }
}
