package si.ralvelix.hhone.fragments;

import android.view.View;

import java.util.Calendar;

import si.ralvelix.hhone.R;
import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.events.UserInterfaceEvent;

/**
 * Inner class handling the favorite icon press.
 */
class FavoriteClickListener implements View.OnClickListener {
    /**
     * Reference to owning fragment.
     */
    final HubListFragment owner;

    /**
     * Constructor.
     *
     * @param owner Owning fragment.
     */
    FavoriteClickListener(final HubListFragment owner) {
        this.owner = owner;
    }

    /**
     * Toggles the favorite status of the selected room.
     */
    @Override
    public void onClick(View view) {
        if (owner.state.lastSeenByName.containsKey(owner.selectedRoom.first)) {
            owner.favoriteIcon.setImageResource(R.drawable.ic_star_border_white_208x191dp);
            owner.state.lastSeenByName.remove(owner.selectedRoom.first);
        } else {
            owner.favoriteIcon.setImageResource(R.drawable.ic_star_white_193x182dp);
            owner.state.lastSeenByName.put(owner.selectedRoom.first, Calendar.getInstance().getTime());
        }
        /*
        Notify listeners about the change.
         */
        EventBus.postOnMainThread(new UserInterfaceEvent(UserInterfaceEvent.UserInterfaceEventType.ROOMS_UPDATED));
    }
}
