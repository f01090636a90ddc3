/*
 * RxJava error callback that logs the throwable's message as a warning, then sets the first slot
 * of a caller-owned boolean array so the caller can see that a failure happened.
 */
package si.ralvelix.hhone.singleton;

import rx.functions.Action1;

import si.ralvelix.hhone.events.TextDecoder;

class ErrorFlagHandler implements Action1<Throwable> {
    /**
     * A one-element array serves as a mutable flag shared with the creator.
     */
    final boolean[] errorFlag;
    final ConnectionContext owner;
    ErrorFlagHandler(ConnectionContext context, boolean[] flag) {
        owner = context;
        errorFlag = flag;
    }

    @Override
    public void call(Throwable throwable) {
        GStreamerManagement.logger.warn(TextDecoder.decrypt("") + throwable.getMessage());
        errorFlag[0] = true;
    }
}
