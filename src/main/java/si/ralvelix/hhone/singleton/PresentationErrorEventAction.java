/*
 * Error callback for a session start. It logs the failure's message as a warning, then posts a
 * SESSION_FAILED UserInterfaceEvent through EventBus.postOnMainThread, so that code on the main
 * thread learns the session could not start.
 */
package si.ralvelix.hhone.singleton;

import rx.functions.Action1;

import si.ralvelix.hhone.events.BitmapHolder;
import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.events.UserInterfaceEvent;

class PresentationErrorEventAction implements Action1<Throwable> {
    final SessionStarter owner;

    @Override
    public void call(Throwable throwable) {
        SessionManager.logger.warn(new StringBuilder()
                .insert(0, BitmapHolder.decode(""))
                .append(throwable.getMessage()).toString());
        EventBus.postOnMainThread(new UserInterfaceEvent(
                UserInterfaceEvent.UserInterfaceEventType.SESSION_FAILED));
    }

    PresentationErrorEventAction(SessionStarter sessionStart) {
        this.owner = sessionStart;
    }
}
