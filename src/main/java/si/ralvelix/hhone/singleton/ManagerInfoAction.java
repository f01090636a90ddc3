/*
 * Action0 callback that writes one fixed info line to the SessionManager logger and changes no
 * state.
 */
package si.ralvelix.hhone.singleton;

import rx.functions.Action0;

import si.ralvelix.hhone.utils.SessionInfo;

class ManagerInfoAction implements Action0 {
    final SessionManager manager;

    @Override
    public void call() {
        SessionManager.logger.info(SessionInfo.decode(""));
    }

    ManagerInfoAction(SessionManager sessionManager) {
        this.manager = sessionManager;
    }
}
