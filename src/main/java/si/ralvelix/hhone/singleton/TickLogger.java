/*
 * Periodic callback that writes one fixed trace message per tick. Both the Long value and the
 * owning task are ignored.
 */
package si.ralvelix.hhone.singleton;

import rx.functions.Action1;

import si.ralvelix.hhone.events.StringHolder;

class TickLogger implements Action1<Long> {
    final SubscribeTask owner;
    TickLogger(SubscribeTask task) {
        owner = task;
    }

    @Override
    public void call(Long ignored) {
        SessionManager.logger.trace(StringHolder.decrypt(""));
    }
}
