package si.ralvelix.hhone.singleton;

import rx.functions.Func1;

import ws.wamp.jawampa.WampClient;

// Passes the state a hub connection ends in: connected, or disconnected for a reason.
class HubStatusFilter implements Func1<WampClient.State, Boolean> {
    @Override
    public Boolean call(WampClient.State state) {
        return state instanceof WampClient.ConnectedState
                || (state instanceof WampClient.DisconnectedState && ((WampClient.DisconnectedState) state).disconnectReason() != null);
    }
}
