/*
 * Pub/sub event callback that logs the first argument of the event and posts it to the main thread
 * as a StringHolder event, with a different substring removed in each case.
 */
package si.ralvelix.hhone.singleton;

import com.fasterxml.jackson.databind.node.ArrayNode;

import rx.functions.Action1;

import si.ralvelix.hhone.AppStrings;
import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.events.ReceivePresentationErrorEvent;
import si.ralvelix.hhone.events.StringHolder;

import ws.wamp.jawampa.PubSubData;

class PresentationErrorHandler implements Action1<PubSubData> {
    final SessionManager manager;
    PresentationErrorHandler(SessionManager sessionManager) {
        manager = sessionManager;
    }

    @Override
    public void call(PubSubData pubSubData) {
        ArrayNode arguments = pubSubData.arguments();
        // An event with no arguments makes get(0) return null, and toString then throws.
        SessionManager.logger.info(ReceivePresentationErrorEvent.decrypt("") + arguments.get(0).toString().replace(AppStrings.decrypt(""), ""));
        EventBus.postOnMainThread(new StringHolder(arguments.get(0).toString().replace(ReceivePresentationErrorEvent.decrypt(""), "")));
    }
}
