/*
 * Connects the manager and then makes a WAMP call that carries the port, session id and
 * credentials, expecting a Map result. The reply is observed on the client scheduler and handled
 * by SessionResponseHandler or PresentationErrorEventAction.
 */
package si.ralvelix.hhone.singleton;

import java.util.Map;

import si.ralvelix.hhone.events.StringDecoder;
import si.ralvelix.hhone.events.StringHolder;

class SessionStarter implements Runnable {
    final String port;
    final SessionManager manager;
    SessionStarter(SessionManager sessionManager, String sessionPort) {
        manager = sessionManager;
        port = sessionPort;
    }

    @Override
    public void run() {
        try {
            manager.connect();
            manager.client.wampClient.call(StringDecoder.decrypt(""), Map.class,
                            Integer.valueOf(port), manager.client.getSessionId(), manager.getCredentials(), false)
                    .observeOn(manager.client.scheduler)
                    .subscribe(new SessionResponseHandler(this), new PresentationErrorEventAction(this));
        } catch (Exception e) {
            // This also catches a connect failure and a NumberFormatException from a non-numeric
            // port.
            SessionManager.logger.warn(StringHolder.decrypt("") + e.getMessage());
        }
    }
}
