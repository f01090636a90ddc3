/*
 * Error callback that logs a failed step's message as a warning and raises the shared one-element
 * finished flag. It leaves any result untouched, so a caller waiting on the flag can move on.
 */
package si.ralvelix.hhone.singleton;

import rx.functions.Action1;

import si.ralvelix.hhone.events.ByteStringDecoder;

class FailedFlagErrorAction implements Action1<Throwable> {
    final boolean[] finished;
    final GStreamerManagement management;

    @Override
    public void call(Throwable throwable) {
        // A null message from the Throwable is appended as the text null.
        GStreamerManagement.logger.warn(new StringBuilder().append(ByteStringDecoder.decrypt(""))
                                                               .append(throwable.getMessage()).toString());
        this.finished[0] = true;
    }

    FailedFlagErrorAction(GStreamerManagement gStreamerManagement, boolean[] finished) {
        this.management = gStreamerManagement;
        this.finished = finished;
    }
}
