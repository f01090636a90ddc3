/*
 * Rx callback run with a WAMP reply: logs, then closes the WAMP client in the TV activity's app
 * config, ignoring any exception from close.
 */
package si.ralvelix.hhone;

import rx.functions.Action1;

import si.ralvelix.hhone.utils.UtilMessages;
import ws.wamp.jawampa.Reply;

class TvCloseReplyAction implements Action1<Reply> {
    final TvActivity activity;

    public void call(Reply reply) {
        TvActivity.logger.info(UtilMessages.decode(""));
        try {
            activity.appConfig.wampClient.close();
        } catch (Exception ex) { }
    }

    TvCloseReplyAction(TvActivity tvActivity) {
        activity = tvActivity;
    }
}
