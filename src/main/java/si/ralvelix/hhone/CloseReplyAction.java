/*
 * Rx callback run with a WAMP reply: it logs, then closes the main activity's WAMP client,
 * silently dropping any exception that close throws.
 */
package si.ralvelix.hhone;

import rx.functions.Action1;

import si.ralvelix.hhone.events.EventText;
import ws.wamp.jawampa.Reply;

class CloseReplyAction implements Action1<Reply> {
    final MainActivity activity;

    @Override
    public void call(Reply reply) {
        MainActivity.log.info(EventText.decode(""));
        try {
            activity.appState.wampClient.close();
        }catch (Exception ex) {}
    }

    CloseReplyAction(MainActivity activity) {
        this.activity = activity;
    }
}
