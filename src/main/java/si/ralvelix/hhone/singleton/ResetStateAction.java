/*
 * Action0 run when a session ends; it either consumes a pending reset or tears the session down.
 * transmitting is cleared first in both cases. If manager.resetPending is set, the flag is simply
 * cleared and nothing else changes, so one pending reset skips exactly one teardown. Otherwise a
 * SESSION_ENDED event is posted to the main thread, and the shared SessionState's operator map,
 * counters, flags and identity strings are returned to idle values.
 */
package si.ralvelix.hhone.singleton;

import org.freedesktop.gstreamer.GStreamer;

import rx.functions.Action0;

import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.events.UserInteractionEvent;

class ResetStateAction implements Action0 {
    final SessionManager manager;

    @Override
    public void call() {
        SessionManager.logger.info(new StringBuilder()
                .insert(0, GStreamer.L(""))
                .append(manager.resetPending).toString());
        manager.state.transmitting = false;
        if (manager.resetPending) {
            manager.resetPending = false;
        } else {
            EventBus.postOnMainThread(new UserInteractionEvent(
                    UserInteractionEvent.UserInteractionEventType.SESSION_ENDED));
            manager.state.operatorsByName.clear();
            // maxOperators drops to 0 here, below the SessionState default of 1, so hasFreeSlot
            // reports false until a new limit is set.
            manager.state.maxOperators = 0;
            manager.state.connected = false;
            manager.state.listening = false;
            manager.state.busy = false;
            manager.state.paused = false;
            manager.state.errorCount = 0;
            manager.state.waitingForReply = false;
            manager.state.retryDelay = 0;
            manager.state.status = "EQUAL";
            manager.state.ready = true;
            manager.state.joined = false;
            manager.state.presentationActive = false;
            manager.state.operatorName = "";
            manager.state.lastMessage = "";
            manager.state.token = "";
            manager.state.sessionKey = "";
            manager.state.nonce = "";
            manager.state.pin = "";
            manager.state.hostId = "";
            manager.state.deviceId = "";
            manager.state.sequenceNumber = 0;
            manager.state.port = 0;
            manager.state.code = "";
        }
    }

    ResetStateAction(SessionManager sessionManager) {
        this.manager = sessionManager;
    }
}
