/*
 * RxJava error callback that logs a warning, clears the ready flag and raises the done flag.
 */
package si.ralvelix.hhone.singleton;

import rx.functions.Action1;

import si.ralvelix.hhone.events.StringDecoder;

class FailureHandler implements Action1<Throwable> {
    final GStreamerManagement management;
    final boolean[] readyFlag;
    final boolean[] doneFlag;
    FailureHandler(GStreamerManagement gStreamerManagement, boolean[] ready, boolean[] done) {
        management = gStreamerManagement;
        readyFlag = ready;
        doneFlag = done;
    }

    @Override
    public void call(Throwable throwable) {
        GStreamerManagement.logger.warn(StringDecoder.decrypt("") + throwable.getMessage());
        // The done flag marks that the wait is over, while the ready flag carries the outcome,
        // which is false on this path.
        readyFlag[0] = false;
        doneFlag[0] = true;
    }
}
