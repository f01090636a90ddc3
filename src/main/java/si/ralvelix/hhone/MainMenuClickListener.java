/*
 * Turns clicks on the main popup menu into UserInteractionEvents posted on the main thread, so the
 * menu itself holds no action logic. Each known item id maps to exactly one event type. The
 * listener returns true to mark the click as consumed, or false for any other id, which leaves the
 * click to the default PopupMenu handling.
 */
package si.ralvelix.hhone;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.events.UserInteractionEvent;

class MainMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    final MainActivity activity;

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Some names differ between the menu item and the event it sends. Camera add sends
        // RESTART_VIDEO and camera remove sends STOP_VIDEO. Presentation pause and resume send
        // PAUSE_STREAM and RESUME_STREAM, and acquire and release send ACQUIRE_PRESENTATION and
        // RELEASE_PRESENTATION.
        switch (item.getItemId()) {
            case R.id.menu_camera_add:
                EventBus.postOnMainThread(new UserInteractionEvent(UserInteractionEvent.UserInteractionEventType.RESTART_VIDEO));
                return true;
            case R.id.menu_camera_remove:
                EventBus.postOnMainThread(new UserInteractionEvent(UserInteractionEvent.UserInteractionEventType.STOP_VIDEO));
                return true;
            // Disconnect is sent as an interaction event, so the same subscriber handles it as any
            // other menu action.
            case R.id.menu_disconnect:
                EventBus.postOnMainThread(new UserInteractionEvent(UserInteractionEvent.UserInteractionEventType.DISCONNECT));
                return true;
            case R.id.menu_presentation_acquire:
                EventBus.postOnMainThread(new UserInteractionEvent(UserInteractionEvent.UserInteractionEventType.ACQUIRE_PRESENTATION));
                return true;
            case R.id.menu_presentation_add:
                EventBus.postOnMainThread(new UserInteractionEvent(UserInteractionEvent.UserInteractionEventType.PRESENTATION_ADD));
                return true;
            case R.id.menu_presentation_lock:
                EventBus.postOnMainThread(new UserInteractionEvent(UserInteractionEvent.UserInteractionEventType.PRESENTATION_LOCK));
                return true;
            case R.id.menu_presentation_pause:
                EventBus.postOnMainThread(new UserInteractionEvent(UserInteractionEvent.UserInteractionEventType.PAUSE_STREAM));
                return true;
            case R.id.menu_presentation_release:
                EventBus.postOnMainThread(new UserInteractionEvent(UserInteractionEvent.UserInteractionEventType.RELEASE_PRESENTATION));
                return true;
            case R.id.menu_presentation_resume:
                EventBus.postOnMainThread(new UserInteractionEvent(UserInteractionEvent.UserInteractionEventType.RESUME_STREAM));
                return true;
            case R.id.menu_presentation_unlock:
                EventBus.postOnMainThread(new UserInteractionEvent(UserInteractionEvent.UserInteractionEventType.PRESENTATION_UNLOCK));
                return true;
            // Settings are also only requested through the bus. The screen opens wherever
            // SHOW_SETTINGS is handled.
            case R.id.menu_settings:
                EventBus.postOnMainThread(new UserInteractionEvent(UserInteractionEvent.UserInteractionEventType.SHOW_SETTINGS));
                return true;
            // An unknown id returns false, so a new menu entry does nothing until a case is added
            // here.
            default:
                return false;
        }
    }

    MainMenuClickListener(MainActivity act) {
        activity = act;
    }
}
