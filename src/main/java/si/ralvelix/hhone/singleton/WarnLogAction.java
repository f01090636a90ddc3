/*
 * Error callback that logs only a Throwable's message as a warning through the SessionManager
 * logger, without passing the Throwable itself. A null message appears as the text null.
 */
package si.ralvelix.hhone.singleton;

import rx.functions.Action1;

import si.ralvelix.hhone.events.IntHolder;

class WarnLogAction implements Action1<Throwable> {
    final SessionManager manager;

    @Override
    public void call(Throwable throwable) {
        SessionManager.logger.warn(new StringBuilder().append(IntHolder.decrypt(""))
                                                 .append(throwable.getMessage()).toString());
    }

    WarnLogAction(SessionManager manager) {
        this.manager = manager;
    }
}
