/*
 * Click handler for a screen-share menu entry. It first hides the service's menu, then posts a
 * RESTART_VIDEO user interaction event through EventBus on the main thread.
 */
package si.ralvelix.hhone.utils;

import android.view.View;

import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.events.UserInteractionEvent;

class ScreenShareAddCameraClick implements View.OnClickListener {
    final ScreenShareService service;

    ScreenShareAddCameraClick(ScreenShareService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        service.hideMenu();
        EventBus.postOnMainThread(new UserInteractionEvent(
            UserInteractionEvent.UserInteractionEventType.RESTART_VIDEO));
    }
}
