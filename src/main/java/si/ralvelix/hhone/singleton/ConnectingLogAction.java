/*
 * No-argument action whose only effect is one info log line through the session manager's logger.
 */
package si.ralvelix.hhone.singleton;

import org.freedesktop.gstreamer.GStreamer;

import rx.functions.Action0;

class ConnectingLogAction implements Action0 {
    final SessionManager manager;

    ConnectingLogAction(SessionManager sessionManager) {
        manager = sessionManager;
    }

    @Override
    public void call() {
        SessionManager.logger.info(GStreamer.L(""));
    }
}
