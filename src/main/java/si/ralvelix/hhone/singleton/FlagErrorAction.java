/*
 * Error callback for an RxJava subscription. It logs the failure's message as a warning, then
 * records the outcome in two one-element boolean arrays shared with the code that created it. It
 * sets successFlag to false and errorFlag to true, so the caller can read the result once the
 * asynchronous call has failed.
 */
package si.ralvelix.hhone.singleton;

import rx.functions.Action1;

import si.ralvelix.hhone.events.BooleanHolder;

class FlagErrorAction implements Action1<Throwable> {
    final GStreamerManagement manager;
    final boolean[] successFlag;
    final boolean[] errorFlag;

    FlagErrorAction(GStreamerManagement gStreamerManagement,
                    boolean[] successFlag, boolean[] errorFlag) {
        this.manager = gStreamerManagement;
        this.successFlag = successFlag;
        this.errorFlag = errorFlag;
    }

    @Override
    public void call(Throwable throwable) {
        GStreamerManagement.logger.warn(new StringBuilder()
                .insert(0, BooleanHolder.decode(""))
                .append(throwable.getMessage()).toString());
        successFlag[0] = false;
        errorFlag[0] = true;
    }
}
