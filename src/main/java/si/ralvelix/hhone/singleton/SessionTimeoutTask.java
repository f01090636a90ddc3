/*
 * TimerTask that ends a session when activity has gone stale. It reads manager.lastActivityMillis
 * under timeLock, the same lock SubscribeTask holds while refreshing that timestamp, and compares
 * the value with the current time. When the gap is too long, it clears the shared SessionState
 * much as ResetStateAction does and marks the manager disconnected. It then posts events to the
 * main thread and resets the manager's parameters. Finally, under the static stopLock, it calls
 * reconnect, but only when autoRestart is false.
 */
package si.ralvelix.hhone.singleton;

import java.util.Calendar;
import java.util.TimerTask;

import si.ralvelix.hhone.events.BooleanHolder;
import si.ralvelix.hhone.events.ByteStringDecoder;
import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.events.KeyStringDecoder;
import si.ralvelix.hhone.events.UserInteractionEvent;

class SessionTimeoutTask extends TimerTask {
    final SessionManager manager;

    @Override
    public void run() {
        long lastActivity;
        long now;

        // Only the read is locked; the time comparison runs after unlocking, on the copied value.
        manager.timeLock.lock();
        lastActivity = manager.lastActivityMillis;
        manager.timeLock.unlock();
        now = Calendar.getInstance().getTimeInMillis();
        // no activity for more than 10 seconds: reset the session state
        if ((lastActivity + 10000L) < now) {
            SessionManager.logger.info(new StringBuilder()
                    .insert(0, BooleanHolder.decode(""))
                    .append(lastActivity)
                    .append(KeyStringDecoder.decode(""))
                    .append(now).toString());
            manager.state.transmitting = false;
            EventBus.postOnMainThread(new UserInteractionEvent(UserInteractionEvent.UserInteractionEventType.SESSION_ENDED));
            manager.state.operatorsByName.clear();
            manager.state.maxOperators = 0;
            manager.state.connected = false;
            manager.state.listening = false;
            manager.state.busy = false;
            manager.state.paused = false;
            manager.state.errorCount = 0;
            manager.state.waitingForReply = false;
            manager.state.retryDelay = 0;
            manager.state.status = "";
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
            manager.connected = false;
            EventBus.postOnMainThread(new ByteStringDecoder());
            SessionManager.logger.info(BooleanHolder.decode(""));
            manager.resetParameters();
            SessionManager.logger.info(KeyStringDecoder.decode(""));
            // stopLock is static, so the autoRestart check and the reconnect call are serialized
            // with every other holder of that lock across all SessionManager instances.
            SessionManager.stopLock.lock();
            if (!manager.autoRestart) manager.reconnect();
            SessionManager.stopLock.unlock();
        }
    }

    SessionTimeoutTask(SessionManager sessionManager) {
        this.manager = sessionManager;
    }
}
