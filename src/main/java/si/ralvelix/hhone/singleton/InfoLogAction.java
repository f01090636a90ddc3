/*
 * No-argument completion callback that writes one fixed info message to the session manager's
 * shared logger. The stored manager is never read.
 */
package si.ralvelix.hhone.singleton;

import rx.functions.Action0;

import si.ralvelix.hhone.events.LabelDecoder;

class InfoLogAction implements Action0 {
    final SessionManager manager;
    InfoLogAction(SessionManager sessionManager) {
        manager = sessionManager;
    }

    @Override
    public void call() {
        SessionManager.logger.info(LabelDecoder.decrypt(""));
    }
}
