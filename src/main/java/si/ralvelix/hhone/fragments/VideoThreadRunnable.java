package si.ralvelix.hhone.fragments;

import si.ralvelix.hhone.events.DiscoveryEvent;
import si.ralvelix.hhone.events.UserInteractionEvent;

/**
 * Restarts the video pipeline.
 */
class VideoThreadRunnable implements Runnable {
    /**
     * Reference to the owner fragment.
     */
    final SessionPlayerFragment owner;

    /**
     * Constructor.
     *
     * @param owner Reference to the owner fragment.
     */
    VideoThreadRunnable(final SessionPlayerFragment owner) {
        this.owner = owner;
    }

    /**
     * Stops the pipeline and starts it again if video is not running.
     */
    @Override
    public void run() {
        SessionPlayerFragment.log.info(DiscoveryEvent.decrypt(""));
        owner.pipelineManager.stopPipeline();
        /*
        Wait before restarting the pipeline.
         */
        try {
            Thread.sleep(1500);
        } catch (InterruptedException interruptedException) {
            interruptedException.printStackTrace();
        }
        owner.pipelineManager.sendVideoConsecutiveFailsCounter = 0;
        SessionPlayerFragment.log.info(UserInteractionEvent.decrypt(""));
        if (!owner.pipelineManager.isVideoRunning()) {
            owner.pipelineManager.startPipeline();
        }
    }
}
