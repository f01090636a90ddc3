package si.ralvelix.hhone.fragments;

import org.freedesktop.gstreamer.GStreamer;

import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.events.ReceivePresentationErrorEvent;
import si.ralvelix.hhone.events.UserInterfaceEvent;
import si.ralvelix.hhone.singleton.GStreamerManagement;

/**
 * Stops or restarts the video pipeline depending on its state.
 */
class VideoPipelineRunnable implements Runnable {
    /**
     * Reference to the enclosing click listener.
     */
    final CardClickListener owner;

    /**
     * Constructor.
     *
     * @param owner Reference to the enclosing click listener.
     */
    VideoPipelineRunnable(final CardClickListener owner) {
        this.owner = owner;
    }

    /**
     * Stops or restarts the video pipeline.
     */
    @Override
    public void run() {
        SessionPlayerFragment.log.info(ReceivePresentationErrorEvent.decrypt(""));
        try {
            if (owner.owner.pipelineManager.videoPipelineState.equals(GStreamerManagement.PipelineState.RUNNING)) {
                SessionPlayerFragment.log.info(GStreamer.L(""));
                owner.owner.pipelineManager.stopPipeline();
            } else {
                SessionPlayerFragment.log.info(ReceivePresentationErrorEvent.decrypt(""));
                owner.owner.pipelineManager.sendVideoConsecutiveFailsCounter = 0;
                if (!owner.owner.pipelineManager.isVideoRunning()) {
                    owner.owner.pipelineManager.startPipeline();
                }
            }
            /*
            Notify the activity about the state change.
             */
            EventBus.postOnMainThread(new UserInterfaceEvent(UserInterfaceEvent.UserInterfaceEventType.REFRESH));
        } catch (Exception ex) {
            SessionPlayerFragment.log.warn(GStreamer.L("") + ex.getMessage());
        }
    }
}
