package si.ralvelix.hhone.fragments;

import java.util.TimerTask;

import si.ralvelix.hhone.events.EventDispatcher;
import si.ralvelix.hhone.events.MultipresentationEvent;

class PresenterTimerTask extends TimerTask {
    final SessionPlayerFragment host;

    PresenterTimerTask(SessionPlayerFragment fragment) {
        host = fragment;
    }

    @Override
    public void run() {
        EventDispatcher.postOnMainThread(new MultipresentationEvent(MultipresentationEvent.MultipresentationNotificationEventType.TIMER_ELAPSED));
    }
}
