/*
 * Turns broadcast intents into UserInteractionEvents, chosen by the intent's action string, and
 * posts them through EventBus on the main thread. Seven actions are mapped: pausing and resuming
 * the stream, locking, unlocking, acquiring and releasing the presentation, and bringing the
 * activity to the front.
 */
package si.ralvelix.hhone.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.events.UserInteractionEvent;
import si.ralvelix.hhone.events.UserInteractionEvent.UserInteractionEventType;

public class NotificationCommandReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A string switch on a null value throws, so an intent without an action is dropped here.
        if (action == null) {
            return;
        }
        UserInteractionEventType type;
        switch (action) {
            case "si.ralvelix.hhone.action.presentation.pause":
                type = UserInteractionEventType.PAUSE_STREAM;
                break;
            case "si.ralvelix.hhone.action.presentation.resume":
                type = UserInteractionEventType.RESUME_STREAM;
                break;
            case "si.ralvelix.hhone.action.presentation.lock":
                type = UserInteractionEventType.PRESENTATION_LOCK;
                break;
            case "si.ralvelix.hhone.action.presentation.unlock":
                type = UserInteractionEventType.PRESENTATION_UNLOCK;
                break;
            case "si.ralvelix.hhone.action.presentation.acquire":
                type = UserInteractionEventType.ACQUIRE_PRESENTATION;
                break;
            case "si.ralvelix.hhone.action.presentation.release":
                type = UserInteractionEventType.RELEASE_PRESENTATION;
                break;
            case "si.ralvelix.hhone.action.activity.open":
                type = UserInteractionEventType.BRING_TO_FRONT;
                break;
            // Any unknown action is ignored and no event is posted.
            default:
                return;
        }
        // Reached only through a matched case, so type is always assigned.
        EventBus.postOnMainThread(new UserInteractionEvent(type));
    }
}
