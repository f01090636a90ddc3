/*
 * Error callback used by SubscribeTask for its publish. A failed publish is only logged, at info
 * rather than warn level, with the throwable's message appended; nothing else changes.
 */
package si.ralvelix.hhone.singleton;

import rx.functions.Action1;

import si.ralvelix.hhone.events.ReceivePresentationErrorEvent;

class PresentationErrorAction implements Action1<Throwable> {
    final SubscribeTask owner;

    @Override
    public void call(Throwable throwable) {
        SessionManager.logger.info(new StringBuilder()
                .insert(0, ReceivePresentationErrorEvent.decode(""))
                .append(throwable.getMessage()).toString());
    }

    PresentationErrorAction(SubscribeTask subscribeTask) {
        this.owner = subscribeTask;
    }
}
