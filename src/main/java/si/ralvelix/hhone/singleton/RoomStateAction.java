/*
 * Passes the first argument of each room.state event to onRoomState, which reads its locked and
 * paused flags; events without arguments are ignored.
 */
package si.ralvelix.hhone.singleton;

import rx.functions.Action1;

import ws.wamp.jawampa.PubSubData;

// "room.state": the room's lock and pause.
class RoomStateAction implements Action1<PubSubData> {
    final SessionManager manager;

    RoomStateAction(SessionManager sessionManager) {
        manager = sessionManager;
    }

    @Override
    public void call(PubSubData data) {
        if (data.arguments() != null && data.arguments().size() > 0) {
            manager.onRoomState(data.arguments().get(0));
        }
    }
}
