/*
 * Handler for WAMP publish/subscribe events that passes each event's argument list to a
 * PubSubEventTask run on its own thread.
 */
package si.ralvelix.hhone.singleton;

import rx.functions.Action1;

import ws.wamp.jawampa.PubSubData;

class PubSubEventAction implements Action1<PubSubData> {
    final SessionManager manager;

    @Override
    public void call(PubSubData pubSubData) {
        // Every event starts a separate thread, so the handling of two events may overlap and
        // finish in any order.
        new Thread(new PubSubEventTask(this, pubSubData.arguments())).start();
    }

    PubSubEventAction(SessionManager manager) {
        this.manager = manager;
    }
}
