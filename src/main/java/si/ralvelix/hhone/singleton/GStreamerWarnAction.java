/*
 * Error callback bound to a PresentationConfigBuilder. It logs the failure as a warning, then
 * writes false to the builder's errorFlag and true to its doneFlag. doneFlag is written last, so
 * it marks the end of handling.
 */
package si.ralvelix.hhone.singleton;

import org.freedesktop.gstreamer.GStreamer;

import rx.functions.Action1;

class GStreamerWarnAction implements Action1<Throwable> {
    final PresentationConfigBuilder owner;

    GStreamerWarnAction(PresentationConfigBuilder presentationConfigBuilder) {
        this.owner = presentationConfigBuilder;
    }

    @Override
    public void call(Throwable throwable) {
        GStreamerManagement.logger.warn(new StringBuilder()
                .insert(0, GStreamer.L(""))
                .append(throwable.getMessage()).toString());
        owner.errorFlag[0] = false;
        owner.doneFlag[0] = true;
    }
}
