/*
 * Error callback that logs the throwable's message as a warning through the GStreamerManagement
 * logger. It then writes to two one-element arrays supplied by its creator: it overwrites the
 * error-text slot and raises the error flag, so the caller can inspect both once the call has
 * failed.
 */
package si.ralvelix.hhone.singleton;

import org.freedesktop.gstreamer.GStreamer;

import rx.functions.Action1;

class GStreamerErrorAction implements Action1<Throwable> {
    final GStreamerManagement manager;
    final String[] errorText;
    final boolean[] errorFlag;

    @Override
    public void call(Throwable throwable) {
        GStreamerManagement.logger.warn(new StringBuilder()
                .insert(0, GStreamer.L(""))
                .append(throwable.getMessage()).toString());
        errorText[0] = "";
        errorFlag[0] = true;
    }

    GStreamerErrorAction(GStreamerManagement gStreamerManagement,
                         String[] errMsg, boolean[] errorFlag) {
        this.manager = gStreamerManagement;
        this.errorText = errMsg;
        this.errorFlag = errorFlag;
    }
}
