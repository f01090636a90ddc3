/*
 * Handles each published event by starting a new thread for a subscribe task, so the event
 * callback itself returns at once.
 */
package si.ralvelix.hhone.singleton;

import rx.functions.Action1;

import ws.wamp.jawampa.PubSubData;

class PubSubEventHandler implements Action1<PubSubData> {
    final SessionManager manager;

    PubSubEventHandler(SessionManager sessionManager) {
        manager = sessionManager;
    }

    @Override
    public void call(PubSubData pubSubData) {
        new Thread(new SubscribeTask(this)).start();
    }
}
