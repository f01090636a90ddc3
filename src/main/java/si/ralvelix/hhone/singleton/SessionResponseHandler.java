/*
 * Handles the map that comes back when a session is started. It logs the reply together with the
 * starter's port, decides from an integer entry whether the session is active, and mirrors that
 * into the manager's sessionInactive flag. For an active session it notifies the manager, reads a
 * mode value, clears pending items under their lock and posts a ByteStringDecoder event on the
 * main thread. Otherwise it posts a SESSION_INACTIVE user-interface event.
 */
package si.ralvelix.hhone.singleton;

import java.util.Map;
import java.util.Objects;

import rx.functions.Action1;

import si.ralvelix.hhone.TextDecoder;
import si.ralvelix.hhone.events.ByteStringDecoder;
import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.events.RoomInfoHolder;
import si.ralvelix.hhone.events.UserInterfaceEvent;

class SessionResponseHandler implements Action1<Map> {
    final SessionStarter starter;

    @Override
    public void call(Map map) {
        SessionManager.logger.info(new StringBuilder().append(TextDecoder.decrypt("")).append(this.starter.port).append(RoomInfoHolder.decrypt("")).append(map.get(TextDecoder.decrypt("")))
                        .append(RoomInfoHolder.decrypt(""))
                        .append(map.get(TextDecoder.decrypt(""))).toString());
        // A missing entry or a non-Integer value counts as inactive; any nonzero integer, for
        // example 1 or 7, counts as active, and 0 as inactive.
        if (!(map.get(RoomInfoHolder.decrypt("")) == null || !(map.get(TextDecoder.decrypt("")) instanceof Integer))) {
            this.starter.manager.sessionState.sessionActive = ((Integer) map.get(RoomInfoHolder.decrypt("")))
                    .intValue() != 0;
        } else {
            this.starter.manager.sessionState.sessionActive = false;
        }
        // After this line sessionInactive is always the inverse of sessionActive.
        this.starter.manager.sessionInactive = !this.starter.manager.sessionState.sessionActive;

        if (this.starter.manager.sessionState.sessionActive) {
            this.starter.manager.onSessionActive();

            SessionManager.logger.info(TextDecoder.decrypt(""));
            if (map.get(RoomInfoHolder.decrypt("")) instanceof Integer) {
                try {
                    // requireNonNull throws on a null entry, and the catch turns that into an
                    // empty mode value.
                    this.starter.manager.sessionState.modeValue = Objects.requireNonNull(map.get(TextDecoder.decrypt(""))).toString();
                } catch (Exception e) {
                    this.starter.manager.sessionState.modeValue = "";
                }
            } else {
                this.starter.manager.sessionState.modeValue = "";
            }
            try {
                // An empty or non-numeric mode value makes parseInt throw, so modeEnabled becomes
                // false; "0" also gives false and "1" gives true.
                this.starter.manager.sessionState.modeEnabled = Integer.parseInt(this.starter.manager.sessionState.modeValue) != 0;
            } catch (NumberFormatException e) {
                this.starter.manager.sessionState.modeEnabled = false;
            }
            // pendingItems is cleared only while pendingLock is held.
            this.starter.manager.pendingLock.lock();
            this.starter.manager.pendingItems.clear();
            this.starter.manager.pendingLock.unlock();
            EventBus.postOnMainThread(new ByteStringDecoder());
            // Returning here keeps the inactive log and event from running for an active session.
            return;
        }

        SessionManager.logger.info(RoomInfoHolder.decrypt(""));

        EventBus.postOnMainThread(new UserInterfaceEvent(UserInterfaceEvent.UserInterfaceEventType.SESSION_INACTIVE));
    }

    SessionResponseHandler(SessionStarter starter) {
        this.starter = starter;
    }
}
