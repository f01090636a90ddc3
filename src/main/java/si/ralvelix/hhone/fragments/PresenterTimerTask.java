/*
 * Timer task that posts a REFRESH multipresentation event on each tick, so refresh work triggered
 * from the timer thread runs on the main thread.
 */
package si.ralvelix.hhone.fragments;

import java.util.TimerTask;

import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.events.MultipresentationEvent;

class PresenterTimerTask extends TimerTask {
    final SessionPlayerFragment host;

    PresenterTimerTask(SessionPlayerFragment fragment) {
        host = fragment;
    }

    @Override
    public void run() {
        EventBus.postOnMainThread(new MultipresentationEvent(MultipresentationEvent.MultipresentationNotificationEventType.REFRESH));
    }
}
