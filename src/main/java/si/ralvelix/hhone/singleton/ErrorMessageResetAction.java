/*
 * Error callback for a GStreamerManagement step that logs the failure message as a warning. It
 * then stores an empty result and raises the finished flag in one-element arrays shared with
 * whoever created it, so that caller sees the step ended with no value.
 */
package si.ralvelix.hhone.singleton;

import rx.functions.Action1;

import si.ralvelix.hhone.utils.RoomInfo;

class ErrorMessageResetAction implements Action1<Throwable> {
    final boolean[] finished;
    final String[] result;
    final GStreamerManagement management;

    @Override
    public void call(Throwable throwable) {
        GStreamerManagement.logger.warn(new StringBuilder().append(RoomInfo.decrypt(""))
                                                           .append(throwable.getMessage()).toString());
        // The result is set before the flag is raised, so it is already empty when finished[0]
        // turns true.
        this.result[0] = "";
        this.finished[0] = true;
    }

    ErrorMessageResetAction(GStreamerManagement gStreamerManagement, String[] result, boolean[] finished) {
        this.management = gStreamerManagement;
        this.result = result;
        this.finished = finished;
    }
}
