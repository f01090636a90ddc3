/*
 * Forwards the reply's first argument, the room info, together with the client the join was made
 * on, so onJoined can ignore replies from a client that has since been replaced; replies without
 * arguments are dropped.
 */
package si.ralvelix.hhone.singleton;

import rx.functions.Action1;

import ws.wamp.jawampa.Reply;
import ws.wamp.jawampa.WampClient;

// The hub let this device into the room ("room.join" answered).
class RoomJoinAction implements Action1<Reply> {
    final SessionManager manager;
    final WampClient client;
    final String roomName;

    RoomJoinAction(SessionManager sessionManager, WampClient wampClient, String name) {
        manager = sessionManager;
        client = wampClient;
        roomName = name;
    }

    @Override
    public void call(Reply reply) {
        if (reply.arguments() != null && reply.arguments().size() > 0) {
            manager.onJoined(client, reply.arguments().get(0), roomName);
        }
    }
}
