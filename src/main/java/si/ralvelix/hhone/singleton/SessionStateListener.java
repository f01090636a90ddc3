/*
 * Reacts to WAMP client state changes for one room. On connect it stores the session id, marks the
 * connection as connected and asks the manager to connect to the room. On disconnect it may show a
 * toast for known reasons and marks the connection as not connected. If a reconnect is pending, it
 * resets the session fields, tears down the session and reconnects under the manager lock unless
 * the manager is closing. The connecting state is only logged.
 */
package si.ralvelix.hhone.singleton;

import org.freedesktop.gstreamer.GStreamer;

import rx.functions.Action1;

import si.ralvelix.hhone.R;
import si.ralvelix.hhone.events.ByteStringDecoder;
import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.events.UserInterfaceEvent;
import si.ralvelix.hhone.utils.SessionInfo;

import ws.wamp.jawampa.WampClient;

class SessionStateListener implements Action1<WampClient.State> {
    final String roomName;
    final SessionManager manager;

    SessionStateListener(SessionManager sessionManager, String name) {
        manager = sessionManager;
        roomName = name;
    }

    @Override
    public void call(WampClient.State state) {
        if (state instanceof WampClient.ConnectedState) {
            manager.connection.sessionId = String.valueOf(((WampClient.ConnectedState) state).sessionId());
            SessionManager.logger.info(GStreamer.L("") + manager.connection.sessionId);
            manager.connection.connected = true;
            manager.connect(roomName);
        } else if (state instanceof WampClient.DisconnectedState) {
            try {
                Throwable throwable = ((WampClient.DisconnectedState) state).disconnectReason();
                // The message stays empty and no toast is shown unless the reason text matches one
                // of the two known reasons, so a null or unknown reason is silent.
                boolean notify = false;
                String message = "";
                if (((WampClient.DisconnectedState) state).disconnectReason() != null) {
                    SessionManager.logger.info(SessionInfo.decode("") + throwable.getMessage());
                    if (throwable.getMessage() != null) {
                        // Known disconnect reasons are reported to the user
                        String reason = throwable.getMessage();
                        if (reason.equals(GStreamer.L(""))) {
                            message = manager.connection.context.getResources().getString(R.string.MESSAGEBOX_SESSIONENDED_MESSAGE);
                            notify = true;
                        } else if (reason.equals(SessionInfo.decode(""))) {
                            // The ignore flag suppresses a single forced-disconnect toast and is
                            // cleared when used, so the next such disconnect is reported again.
                            if (manager.connection.ignoreDisconnect) {
                                manager.connection.ignoreDisconnect = false;
                            } else {
                                message = manager.connection.context.getResources().getString(R.string.MESSAGEBOX_FORCEDDISCONNECTIONBYPRESENTER_MESSAGE);
                                notify = true;
                            }
                        }
                    }
                }
                if (notify) {
                    EventBus.postOnMainThread(new UserInterfaceEvent(UserInterfaceEvent.UserInterfaceEventType.SHOW_TOAST, message));
                }
            } catch (Exception e) {
                SessionManager.logger.info(GStreamer.L("") + e.getMessage());
            }
            manager.connection.connected = false;
            // Session fields are reset only when a reconnect was requested. The reconnect flag
            // itself is cleared in the reset, so a later disconnect repeats it only if the flag is
            // set again.
            if (manager.connection.reconnect) {
                SessionManager.logger.info(SessionInfo.decode("") + ((WampClient.DisconnectedState) state).disconnectReason());
                manager.connection.presenters.clear();
                manager.connection.pendingCount = 0;
                manager.connection.muted = false;
                manager.connection.active = false;
                manager.connection.videoAvailable = false;
                manager.connection.recording = false;
                manager.connection.sessionTimeout = 0;
                manager.connection.audioEnabled = false;
                manager.connection.videoCount = 0;
                manager.connection.username = "";
                manager.connection.started = true;
                manager.connection.paused = false;
                manager.connection.reconnect = false;
                manager.connection.presenterId = "";
                manager.connection.selectedPresenter = "";
                manager.connection.token = "";
                manager.connection.host = "";
                manager.connection.url = "";
                manager.connection.presenterName = "";
                manager.connection.name = "";
                manager.connection.title = "";
                manager.connection.lastPing = 0;
                manager.connection.retries = 0;
                manager.connection.notes = "";
                manager.sessionOpen = false;
                EventBus.postOnMainThread(new ByteStringDecoder());
                SessionManager.logger.info(GStreamer.L(""));
                manager.disconnect();
                SessionManager.logger.info(SessionInfo.decode(""));
                // The closing check and the reconnect share the static lock, so a close that has
                // set the closing flag prevents a new reconnect from starting.
                SessionManager.lock.lock();
                if (!manager.closing) {
                    manager.reconnect();
                }
                SessionManager.lock.unlock();
            }
        } else if (state instanceof WampClient.ConnectingState) {
            SessionManager.logger.info(GStreamer.L(""));
        }
    }
}
