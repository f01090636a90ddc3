/*
 * RxJava error callback that warns with the throwable's message and raises a shared one-element
 * boolean flag so the code holding the same array can detect the error.
 */
package si.ralvelix.hhone.singleton;

import rx.functions.Action1;

import si.ralvelix.hhone.events.LabelDecoder;

class ErrorHandler implements Action1<Throwable> {
    final boolean[] errorFlag;
    final ErrorContext owner;
    ErrorHandler(ErrorContext context, boolean[] flag) {
        owner = context;
        errorFlag = flag;
    }
    @Override
    public void call(Throwable throwable) {
        GStreamerManagement.logger.warn(LabelDecoder.decrypt("") + throwable.getMessage());
        errorFlag[0] = true;
    }
}
