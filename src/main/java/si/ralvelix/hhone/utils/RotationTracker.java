/*
 * Polls display orientation every 500 ms on a shared thread pool. When the derived rotation code
 * changes, it pushes a new rotation and crop to the native webcam pipeline. getInstance creates a
 * single instance lazily, bound to the first SessionState and GStreamerManagement it receives. run
 * compares computeRotation with the stored code and calls updateRotation only on a change.
 * updateRotation always writes currentRotation into the streaming manager, but computes crops and
 * refreshes the stored code only while the video pipeline runs. getDisplay, setDisplay, run and
 * updateRotation all share this object's monitor.
 */
package si.ralvelix.hhone.utils;

import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import si.ralvelix.hhone.MainActivity;
import si.ralvelix.hhone.concurrent.CyclicTaskExecutor;
import si.ralvelix.hhone.concurrent.ThreadPoolsKt;
import si.ralvelix.hhone.events.MessageCipher;
import si.ralvelix.hhone.events.TextCipher;
import si.ralvelix.hhone.singleton.GStreamerManagement;
import si.ralvelix.hhone.singleton.SessionState;

public class RotationTracker implements Runnable {
    private static final String EMPTY_TAG = "";
    private static final Logger LOG = LoggerFactory.getLogger(MainActivity.class);
    /**
     * Interval handed to CyclicTaskExecutor together with this object as its task.
     */
    private static final long POLL_INTERVAL_MS = 500L;
    private static RotationTracker instance = null;
    private Display display;
    private SessionState appState;
    private GStreamerManagement streamingManager;
    /**
     * Last code from computeRotation; run compares fresh codes against it.
     */
    private int rotation;
    private CyclicTaskExecutor executor;

    public synchronized void updateRotation() {
        String tag = LogUtilsKt.appendTag("", MessageCipher.decrypt(""));
        DisplayMetrics metrics = new DisplayMetrics();
        Display currentDisplay = getDisplay();
        currentDisplay.getMetrics(metrics);
        streamingManager.currentRotation = currentDisplay.getRotation();
        // When the Surface rotation disagrees with the current width/height shape, the value is
        // advanced one quarter turn modulo 4. For example, ROTATION_0 with 1920x1080 metrics
        // becomes ROTATION_90, and ROTATION_270 (3) wraps to ROTATION_0.
        if ((streamingManager.currentRotation == Surface.ROTATION_0 || streamingManager.currentRotation == Surface.ROTATION_180)
            && metrics.widthPixels > metrics.heightPixels
            || (streamingManager.currentRotation == Surface.ROTATION_90 || streamingManager.currentRotation == Surface.ROTATION_270)
            && metrics.widthPixels < metrics.heightPixels) {
            streamingManager.currentRotation = (streamingManager.currentRotation + 1) % 4;
        }
        // While the pipeline is not RUNNING the stored code stays unchanged, so every later poll
        // sees the difference again and repeats this method.
        if (streamingManager.videoPipelineState.equals(GStreamerManagement.PipelineState.RUNNING)) {
            // A missing key yields null, and intValue then throws NullPointerException.
            int width = appState.videoResolution.get(TextCipher.decrypt("")).intValue();
            int height = appState.videoResolution.get(MessageCipher.decrypt("")).intValue();
            double videoRatio = (double) width / height;
            int cropWidth = 0;
            int cropHeight = 0;
            double displayRatio;
            if (streamingManager.currentRotation == Surface.ROTATION_0 || streamingManager.currentRotation == Surface.ROTATION_180) {
                displayRatio = (double) appState.outputResolution.get(TextCipher.decrypt("")).intValue()
                    / appState.outputResolution.get(MessageCipher.decrypt("")).intValue();
            } else {
                displayRatio = (double) appState.outputResolution.get(TextCipher.decrypt("")).intValue()
                    / appState.outputResolution.get(MessageCipher.decrypt("")).intValue();
            }
            // Ratios within 0.15 of each other count as matching and leave both crops at zero;
            // 1280x720 (about 1.778) against a display ratio of 1.7 is not cropped.
            if (videoRatio > displayRatio - 0.15 && videoRatio < displayRatio + 0.15) {
                // ratios are close enough, no cropping
            } else if (videoRatio > displayRatio) {
                // When the video is wider than the display, half the excess width is cropped from
                // each side: 1920x1080 at display ratio 1.25 keeps 1350 columns, so cropWidth is
                // (1920-1350)/2 = 285. Negative results are clamped to zero.
                cropWidth = (int) ((width - (int) (height * displayRatio)) / 2.0);
                if (cropWidth < 0) {
                    cropWidth = 0;
                }
            } else {
                // When the video is taller, half the excess height is cropped from top and bottom:
                // 720x1280 at display ratio 1.0 keeps 1280... keeps 720 rows, so cropHeight is
                // (1280-720)/2 = 280. Negative results are clamped to zero.
                cropHeight = (int) ((height - (int) (width / displayRatio)) / 2.0);
                if (cropHeight < 0) {
                    cropHeight = 0;
                }
            }
            LOG.info(LogUtilsKt.buildLog(tag,
                TextCipher.decrypt("")));
            // The native call takes the front-camera flag as an int, 1 or 0.
            int isFront = streamingManager.isFrontCamera ? 1 : 0;
            streamingManager.nativeChangeWebcamRotation(width, height, appState.cameraConfig.getCameraSetting(),
                cropWidth, cropHeight, appState.outputResolution.get(MessageCipher.decrypt("")).intValue(),
                appState.outputResolution.get(TextCipher.decrypt("")).intValue(),
                streamingManager.currentRotation, isFront);
            rotation = computeRotation();
        }
    }

    private RotationTracker(SessionState appState,
                            GStreamerManagement streamingManager) {
        this.appState = appState;
        this.streamingManager = streamingManager;
        // The initial code is computed at construction, so the first poll compares against the
        // orientation at that moment.
        rotation = computeRotation();
        executor = new CyclicTaskExecutor(this, POLL_INTERVAL_MS, ThreadPoolsKt.getFAIR_THREAD_POOL());
    }

    /**
     * A display set through setDisplay is used only while mirror sending is RUNNING and that
     * display is non-null; otherwise the activity's default display is used.
     */
    private synchronized Display getDisplay() {
        if (streamingManager.mirrorSendingPipelineState == GStreamerManagement.PipelineState.RUNNING
            && display != null) {
            return display;
        } else {
            return appState.activity.getWindowManager().getDefaultDisplay();
        }
    }

    @Override
    public void run() {
        // The check and the update run under one lock, so a concurrent setDisplay cannot switch
        // displays between the comparison and the update.
        synchronized (this) {
            if (computeRotation() != rotation) {
                updateRotation();
            }
        }
    }

    public CyclicTaskExecutor getExecutor() {
        return executor;
    }

    synchronized void setDisplay(Display display) {
        this.display = display;
    }

    /**
     * Later calls ignore their arguments and return the first instance.
     */
    public static synchronized RotationTracker getInstance(SessionState appState,
                                                           GStreamerManagement streamingManager) {
        if (instance == null) {
            instance = new RotationTracker(appState, streamingManager);
        }
        return instance;
    }

    /**
     * Maps the Surface rotation to one of the codes 0, 1, 8 or 9. The first table applies when the
     * rotation agrees with the screen shape: taller than wide at ROTATION_0/180, or wider than
     * tall at ROTATION_90/270. Every other case uses the second table. For example, ROTATION_0
     * gives 1 at 1080x1920 and 0 at 1920x1080. An unknown rotation is logged and falls back to
     * that table's ROTATION_0 code.
     */
    private int computeRotation() {
        int rotationCode;
        String tag = LogUtilsKt.appendTag("", MessageCipher.decrypt(""));
        Display currentDisplay = getDisplay();
        int rotation = currentDisplay.getRotation();
        DisplayMetrics metrics = new DisplayMetrics();
        currentDisplay.getMetrics(metrics);
        int screenW = metrics.widthPixels;
        int screenH = metrics.heightPixels;
        if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && screenH > screenW
            || (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && screenW > screenH) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    rotationCode = 1;
                    break;
                case Surface.ROTATION_90:
                    rotationCode = 0;
                    break;
                case Surface.ROTATION_180:
                    rotationCode = 9;
                    break;
                case Surface.ROTATION_270:
                    rotationCode = 8;
                    break;
                default:
                    LOG.error(LogUtilsKt.buildLog(tag,
                        TextCipher.decrypt("")));
                    rotationCode = 1;
            }
        } else {
            switch (rotation) {
                case Surface.ROTATION_0:
                    rotationCode = 0;
                    break;
                case Surface.ROTATION_90:
                    rotationCode = 1;
                    break;
                case Surface.ROTATION_180:
                    rotationCode = 8;
                    break;
                case Surface.ROTATION_270:
                    rotationCode = 9;
                    break;
                default:
                    LOG.error(LogUtilsKt.buildLog(tag,
                        MessageCipher.decrypt("")));
                    rotationCode = 0;
            }
        }
        return rotationCode;
    }
}
