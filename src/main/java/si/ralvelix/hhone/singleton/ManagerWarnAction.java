/*
 * Error callback that logs the throwable's message at warn level through the SessionManager
 * logger. It leaves all session state unchanged and rethrows nothing.
 */
package si.ralvelix.hhone.singleton;

import org.freedesktop.gstreamer.GStreamer;

import rx.functions.Action1;

class ManagerWarnAction implements Action1<Throwable> {
    final SessionManager manager;

    ManagerWarnAction(SessionManager sessionManager) {
        this.manager = sessionManager;
    }

    @Override
    public void call(Throwable throwable) {
        SessionManager.logger.warn(new StringBuilder()
                .insert(0, GStreamer.L(""))
                .append(throwable.getMessage()).toString());
    }
}
