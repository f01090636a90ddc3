package si.ralvelix.hhone.singleton;

import rx.functions.Action0;

import ws.wamp.jawampa.WampClient;

// Closes a room's client once its last call ("room.leave") has ended.
class ClientCloseAction implements Action0 {
    final WampClient client;

    ClientCloseAction(WampClient roomClient) {
        client = roomClient;
    }

    @Override
    public void call() {
        client.close();
    }
}
