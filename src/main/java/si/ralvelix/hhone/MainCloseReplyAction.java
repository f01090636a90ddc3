/*
 * Rx callback run with a WAMP reply: logs, then closes the WAMP client held in the main activity's
 * app state, swallowing any exception from close so it does not propagate.
 */
package si.ralvelix.hhone;

import rx.functions.Action1;

import si.ralvelix.hhone.events.BooleanHolder;
import ws.wamp.jawampa.Reply;

class MainCloseReplyAction implements Action1<Reply> {
    final MainActivity activity;

    @Override
    public void call(Reply reply) {
        MainActivity.log.info(BooleanHolder.decode(""));
        try {
            activity.appState.wampClient.close();
        }catch (Exception ex) {}
    }

    MainCloseReplyAction(MainActivity activity) {
        this.activity = activity;
    }
}
