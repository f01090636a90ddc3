/*
 * Click handler for the screen-share menu. It hides the service's menu, then posts an
 * ACQUIRE_PRESENTATION user-interaction event on the main thread through the app's event bus.
 */
package si.ralvelix.hhone.utils;

import android.view.View;

import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.events.UserInteractionEvent;

class ScreenShareStartClick implements View.OnClickListener {
    final ScreenShareService service;

    ScreenShareStartClick(ScreenShareService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        // The menu is hidden before the event is posted, so it is already gone when subscribers
        // are reached.
        service.hideMenu();
        EventBus.postOnMainThread(new UserInteractionEvent(
            UserInteractionEvent.UserInteractionEventType.ACQUIRE_PRESENTATION));
    }
}
