/*
 * Click handler for one screen-share menu entry. It first hides the owning service's menu, then
 * posts a SCREEN_SHARE_ACTION_B user-interaction event to the event bus on the main thread.
 */
package si.ralvelix.hhone.utils;

import android.view.View;

import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.events.UserInteractionEvent;

class ScreenShareActionListenerB implements View.OnClickListener {
    final ScreenShareService service;

    @Override
    public void onClick(View v) {
        service.hideMenu();
        EventBus.postOnMainThread(new UserInteractionEvent(
            UserInteractionEvent.UserInteractionEventType.SCREEN_SHARE_ACTION_B));
    }

    ScreenShareActionListenerB(ScreenShareService service) {
        this.service = service;
    }
}
