/*
 * Runs three media pipelines as one process-wide instance over a MediaEngine: sending this phone's
 * screen, receiving a presenter's stream, and camera video. It tracks each pipeline's
 * PipelineState and posts a ByteStringDecoder event on the bus after changes. Starting the send or
 * video pipeline first starts a probe description and asks the engine to describe it. It then
 * hands that description to Rx handlers, which report through shared flags, and waits up to 10 s
 * before starting the final description or stopping. Receiving picks a presenter, starts that
 * pipeline and arms a watchdog Timer, which stops it unless a surface makes it PLAYING first.
 */
package si.ralvelix.hhone.singleton;

import android.content.Context;
import android.hardware.Camera;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.squareup.otto.Subscribe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.locks.ReentrantLock;

import rx.Observable;

import si.ralvelix.hhone.events.ByteStringDecoder;
import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.events.IntHolder;
import si.ralvelix.hhone.events.UserInteractionEvent;
import si.ralvelix.hhone.stubs.MediaEngine;
import si.ralvelix.hhone.utils.OsdLayout;
import si.ralvelix.hhone.utils.RotationTracker;
import si.ralvelix.hhone.utils.SessionInfo;
import si.ralvelix.hhone.utils.TransmissionParameters;

/**
 * The media pipelines: the screen this phone sends (mirror sending), the presenter it shows or
 * the TV plays (mirror receiving) and the camera video. The native* methods hand on to the
 * media engine (MediaEngine, the stand-in for GStreamer's native library).
 */
public class GStreamerManagement {

    // FAILED comes first: callers read compareTo(STOPPED) > 0 as "the pipeline is at work"
    public enum PipelineState {
        /**
         * Adding a constant means placing it in this order, since comparisons against STOPPED
         * treat anything after it as active.
         */
        FAILED, STOPPED, STARTING, RUNNING, PLAYING
    }

    public enum PresentationType {
        DEFAULT, SCREEN, SCREEN_WITH_AUDIO, PRESENTATION
    }

    // the media engine's pipeline ids (SurfaceCallback and MainActivity use 1 for the receiving one)
    public static final int SEND_PIPELINE = 0;
    public static final int RECEIVE_PIPELINE = 1;
    public static final int VIDEO_PIPELINE = 2;
    /**
     * In seconds. nativeInit applies it to the receiving pipeline, and startReceiving arms its
     * timer from the engine's current value.
     */
    public static final int DEFAULT_WATCHDOG_SECONDS = 8;
    /**
     * Together with WAIT_STEP_MILLIS, this makes waitFor give up after 200 × 50 ms = 10 s.
     */
    private static final int WAIT_STEPS = 200;
    private static final long WAIT_STEP_MILLIS = 50L;

    static final Logger logger = LoggerFactory.getLogger(GStreamerManagement.class);
    /**
     * Static, so startMirroring is serialised across the whole process.
     */
    static final ReentrantLock lock = new ReentrantLock();
    public static final ReentrantLock showPresenterMirrorMutex = new ReentrantLock();
    public static final ReentrantLock listenPresenterMirrorMutex = new ReentrantLock();
    private static GStreamerManagement instance;

    public final MediaEngine engine = new MediaEngine();
    public final ReentrantLock sendPresenterMirrorMutex = new ReentrantLock();
    private final ReentrantLock videoMutex = new ReentrantLock();

    /**
     * Volatile, so a state written on one thread is seen by readers on other threads without a
     * lock.
     */
    public volatile PipelineState mirrorSendingPipelineState = PipelineState.STOPPED;
    public volatile PipelineState mirrorReceivingPipelineState = PipelineState.STOPPED;
    public volatile PipelineState videoPipelineState = PipelineState.STOPPED;

    public volatile boolean isFrontCamera = true;
    public volatile int currentRotation;
    public List<Camera.Size> availableResolutions;
    public List<Camera.Size> availableResolutionsRear;
    public volatile Surface currentAvailableSurface;

    /**
     * These counters grow on each failed start. In the code shown they are reset only when video
     * succeeds (the video counter) and in prepare (the show counter).
     */
    public volatile int sendVideoConsecutiveFailsCounter;
    public volatile int showPresenterMirrorConsecutiveFailsCounter;
    public volatile int listenPresenterMirrorConsecutiveFailsCounter;

    final SessionState session = SessionState.getInstance();
    final SessionState sessionManager = session;
    final PipelineConfig pipeline = new PipelineConfig();
    /**
     * Handed to isConnected's handlers. Its connectionFlag is the field isConnected reads its
     * answer from.
     */
    final ConnectionContext listener = new ConnectionContext(this);
    Display display;
    Timer timer;

    private final Context context;
    private TransmissionParameters lastParameters;
    private boolean listening;
    private RotationTracker rotationTracker;

    private GStreamerManagement(Context context) {
        this.context = context;
        // Only the first instance fills session.context, and it stores the application context
        // rather than the context passed in.
        if (session.context == null) {
            session.context = context.getApplicationContext();
        }
        updateDisplay();
        // Registration happens only when the instance is built on the main thread. Built
        // elsewhere, it receives no bus events such as onUserInteraction.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            EventBus.getBus().register(this);
        }
    }

    /**
     * synchronized so two threads cannot both create an instance. The context matters only on the
     * first call, and later calls ignore it.
     */
    public static synchronized GStreamerManagement getInstance(Context context) {
        if (instance == null) {
            instance = new GStreamerManagement(context);
        }
        return instance;
    }

    // ---- the native calls, handed on to the media engine

    public void nativeInit() {
        engine.init();
        // Only the receiving pipeline gets the 8 s watchdog here.
        engine.setWatchdogTimeout(RECEIVE_PIPELINE, DEFAULT_WATCHDOG_SECONDS);
    }

    public void nativeFinalize() {
        engine.finish();
    }

    public void nativeSetWatchdogTimeout(int pipelineId, int seconds) {
        engine.setWatchdogTimeout(pipelineId, seconds);
    }

    public void nativeSurfaceInitPipeline(int pipelineId, Surface surface) {
        engine.attachSurface(pipelineId, surface);
        // Only the receiving pipeline's state depends on having a surface, so only that pipeline
        // is re-evaluated.
        if (pipelineId == RECEIVE_PIPELINE) {
            updateReceivingState();
        }
    }

    public void nativeSurfaceFinalizePipeline(int pipelineId) {
        engine.detachSurface(pipelineId);
        if (pipelineId == RECEIVE_PIPELINE) {
            updateReceivingState();
        }
    }

    public void nativeChangeWebcamRotation(int width, int height, int cameraSetting, int cropWidth,
            int cropHeight, int outputHeight, int outputWidth, int rotation, int isFront) {
        // The values are packed by position in exactly this order, so reordering the array changes
        // what the engine reads.
        engine.setWebcamRotation(VIDEO_PIPELINE, new int[] {width, height, cameraSetting, cropWidth,
                cropHeight, outputHeight, outputWidth, rotation, isFront});
    }

    public void nativeStartPipeline(int pipelineId, String description) {
        engine.start(pipelineId, description);
    }

    public void nativeStopPipeline(int pipelineId) {
        engine.stop(pipelineId);
    }

    // ---- screen mirroring (sending)

    public boolean startMirroring(TransmissionParameters parameters) {
        // Concurrent callers queue on the static lock, and the running call holds it for up to 10
        // s in waitFor.
        lock.lock();
        try {
            // Null parameters fall back to the session's. lastParameters is what getSizes and
            // restartPresentation reuse later.
            lastParameters = parameters != null ? parameters : session.getTransmissionParameters();
            mirrorSendingPipelineState = PipelineState.STARTING;
            EventBus.postOnMainThread(new ByteStringDecoder());
            Pair<Integer, Integer> sizes = getSizes();
            // This first start uses a probe description built from session fields, with port 0
            // when there are no parameters. It is replaced by session.config only if playing comes
            // back true.
            nativeStartPipeline(SEND_PIPELINE, "screen type=" + session.presentationType + " size="
                    + sizes.first + "x" + sizes.second + " ! udpsink host=" + session.address
                    + " port=" + (lastParameters == null ? 0 : lastParameters.getPort()));
            layoutOsd();
            // the config goes to PresentationConfigBuilder, which completes it and asks the hub
            boolean[] playing = {false};
            // One-element arrays let the Rx handlers write results back into this method's locals.
            boolean[] done = {false};
            Observable.just(describe(SEND_PIPELINE)).subscribe(
                    new PresentationConfigBuilder(this, playing, done, lastParameters),
                    new FlagErrorAction(this, playing, done));
            // Returns as soon as done is set, or after 10 s. Whatever playing holds at that point
            // decides between PLAYING and FAILED.
            waitFor(done);
            if (playing[0]) {
                nativeStartPipeline(SEND_PIPELINE, session.config);
                mirrorSendingPipelineState = PipelineState.PLAYING;
            } else {
                nativeStopPipeline(SEND_PIPELINE);
                mirrorSendingPipelineState = PipelineState.FAILED;
            }
            EventBus.postOnMainThread(new ByteStringDecoder());
            return playing[0];
        } finally {
            lock.unlock();
        }
    }

    public void startPresentation(TransmissionParameters parameters) {
        startMirroring(parameters);
    }

    public void restartPresentation() {
        // Only a send pipeline that was started before and is not STOPPED gets restarted. FAILED
        // is not STOPPED, so a failed send is retried with the same parameters.
        if (lastParameters != null && !mirrorSendingPipelineState.equals(PipelineState.STOPPED)) {
            TransmissionParameters parameters = lastParameters;
            stopMirrorSending();
            startMirroring(parameters);
        }
    }

    public void onOrientationChanged() {
        updateDisplay();
        layoutOsd();
    }

    public void stopMirrorSending() {
        nativeStopPipeline(SEND_PIPELINE);
        setSendingState(PipelineState.STOPPED);
    }

    public void stopSendPipeline() {
        stopMirrorSending();
    }

    public void stopPipelines() {
        // Stopping happens on a separate thread, so this returns before the pipeline has stopped.
        new Thread(new GStreamerStopTask(this)).start();
    }

    // run by GStreamerStopTask under lock
    void stop() {
        stopMirrorSending();
    }

    public void setStreamPaused(boolean paused) {
        engine.setPaused(SEND_PIPELINE, paused);
        // An empty key is first replaced by the current operator. Pause state is kept per stream
        // key, and an entry is created on first use.
        if (session.activeStreamKey.equals("")) {
            session.activeStreamKey = session.currentOperator;
        }
        StreamState state = session.streamStates.get(session.activeStreamKey);
        if (state == null) {
            state = new StreamState();
            session.streamStates.put(session.activeStreamKey, state);
        }
        state.paused = paused;
        layoutOsd();
        if (session.wampClient != null) {
            ErrorContext errorContext = new ErrorContext(this);
            // Each handler gets its own one-element flag that nothing here reads, so the result of
            // the hub call does not affect this method.
            session.wampClient.call(paused ? "room.pause" : "room.resume", session.getName()).subscribe(
                    new ReplySuccessAction(errorContext, new boolean[1]), new ErrorHandler(errorContext, new boolean[1]));
        }
        EventBus.postOnMainThread(new ByteStringDecoder());
    }

    public boolean isConnected() {
        boolean[] done = {false};
        boolean[] failed = {false};
        // The Observable emits its value synchronously to the handlers. The result is then read
        // from listener.connectionFlag, which is shared across calls, so it reflects whatever a
        // handler last stored there.
        Observable.just(engine.isStarted(SEND_PIPELINE) && session.wampClient != null).subscribe(
                new BooleanResultHandler(listener, done), new ErrorFlagHandler(listener, failed));
        return !failed[0] && listener.connectionFlag;
    }

    public void reconnect() {
        restartPresentation();
    }

    // width and height of the frame sent: the display's, scaled down to the transmission resolution
    Pair<Integer, Integer> getSizes() {
        DisplayMetrics metrics = new DisplayMetrics();
        if (display != null) {
            display.getMetrics(metrics);
        }
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Example: for a 1080×2340 display with resolution 1280, the sizes become 1080·1280/2340 =
        // 590 and 2340·1280/2340 = 1280. A resolution of 0, or one not below the longest side,
        // leaves the display size unchanged.
        int longest = Math.max(width, height);
        TransmissionParameters parameters = lastParameters != null ? lastParameters : session.getTransmissionParameters();
        if (parameters != null && parameters.getResolution() > 0 && parameters.getResolution() < longest) {
            // The long arithmetic keeps the product from overflowing int before the division.
            width = (int) ((long) width * parameters.getResolution() / longest);
            height = (int) ((long) height * parameters.getResolution() / longest);
        }
        // Both sides are rounded down to an even number, e.g. 591 becomes 590. Without a display
        // both sides are 0.
        return new Pair<>(width - width % 2, height - height % 2);
    }

    // ---- presenter mirror (receiving): the phone shows it, the TV listens to it

    public void showPresenterMirror() {
        // listening is set before the start, because onTimerCancelled and the two
        // isPresenterMirror checks use it to tell showing from listening.
        listening = false;
        if (!startReceiving()) {
            showPresenterMirrorConsecutiveFailsCounter++;
        }
    }

    public boolean isPresenterMirrorShown() {
        return !listening && engine.isStarted(RECEIVE_PIPELINE);
    }

    public void stopPresenterMirror() {
        stopReceiving();
    }

    public void listenPresenterMirror() {
        listening = true;
        if (!startReceiving()) {
            listenPresenterMirrorConsecutiveFailsCounter++;
        }
    }

    public boolean isPresenterMirrorListening() {
        return listening && engine.isStarted(RECEIVE_PIPELINE);
    }

    public void stopListenPipeline() {
        stopReceiving();
    }

    // presenter switch: PresenterChoiceListener calls release(), sets receivingOperator, then prepare()
    public void release() {
        stopReceiving();
    }

    public void prepare() {
        showPresenterMirrorConsecutiveFailsCounter = 0;
        ReadyContext readyContext = new ReadyContext(this);
        boolean[] done = {false};
        Observable.just(session.connected).subscribe(new ReadyStateHandler(readyContext, done),
                new PresentationErrorFlagAction(readyContext, done));
    }

    private boolean startReceiving() {
        // The presenter is the one named in receivingOperator if known; otherwise it is the other
        // operator with the lowest port. If there is none, the call returns false and the caller
        // counts a failure.
        SessionInfo presenter = session.operatorsByName.get(session.receivingOperator);
        if (presenter == null) {
            for (SessionInfo info : session.operatorsByName.values()) {
                if (!session.isCurrentOperator(info.label) && (presenter == null || info.port < presenter.port)) {
                    presenter = info;
                }
            }
        }
        if (presenter == null) {
            return false;
        }
        session.receivingOperator = presenter.label;
        session.receivingSecure = presenter.secure;
        // Any watchdog left from an earlier start is cancelled before a new one is armed.
        cancelTimer();
        sendPresenterMirrorMutex.lock();
        try {
            nativeStartPipeline(RECEIVE_PIPELINE, "udpsrc address=" + presenter.address + " port=" + presenter.port
                    + " ! surface");
            // A surface that arrived earlier is reattached now. Otherwise the state stays RUNNING
            // until nativeSurfaceInitPipeline supplies one.
            if (currentAvailableSurface != null) {
                engine.attachSurface(RECEIVE_PIPELINE, currentAvailableSurface);
            }
        } finally {
            sendPresenterMirrorMutex.unlock();
        }
        mirrorReceivingPipelineState = PipelineState.STARTING;
        int seconds = engine.getWatchdogTimeout(RECEIVE_PIPELINE);
        // Example: the 8 s default schedules TimerCancelTask 8000 ms out. A value of 0 or less
        // arms no timer, so there is no timeout.
        if (seconds > 0) {
            timer = new Timer();
            timer.schedule(new TimerCancelTask(this, new boolean[1]), seconds * 1000L);
        }
        // Can move the state straight to PLAYING if a surface was attached above.
        updateReceivingState();
        return true;
    }

    private void stopReceiving() {
        sendPresenterMirrorMutex.lock();
        try {
            // Stopping takes the same mutex as starting, so a stop cannot interleave with a
            // start's surface attach.
            nativeStopPipeline(RECEIVE_PIPELINE);
        } finally {
            sendPresenterMirrorMutex.unlock();
        }
        cancelTimer();
        mirrorReceivingPipelineState = PipelineState.STOPPED;
        EventBus.postOnMainThread(new ByteStringDecoder());
    }

    // RUNNING while the receiving pipeline has no surface to draw on, PLAYING once it has one
    private void updateReceivingState() {
        // A pipeline that is not started keeps whatever state was last set.
        if (!engine.isStarted(RECEIVE_PIPELINE)) {
            return;
        }
        PipelineState state = engine.getSurface(RECEIVE_PIPELINE) != null ? PipelineState.PLAYING : PipelineState.RUNNING;
        // Events are posted only on a change, so repeated surface callbacks do not post again.
        if (state != mirrorReceivingPipelineState) {
            mirrorReceivingPipelineState = state;
            if (state == PipelineState.PLAYING) {
                cancelTimer();
                EventBus.postOnMainThread(new IntHolder(1));
            }
            EventBus.postOnMainThread(new ByteStringDecoder());
        }
    }

    // the watchdog (TimerCancelTask) ran out: a receiving pipeline that is not playing yet is stopped
    void onTimerCancelled() {
        timer = null;
        // Only a start that never reached PLAYING counts as a failure. It is charged to the listen
        // or show counter by the listening flag.
        if (engine.isStarted(RECEIVE_PIPELINE) && mirrorReceivingPipelineState != PipelineState.PLAYING) {
            if (listening) {
                listenPresenterMirrorConsecutiveFailsCounter++;
            } else {
                showPresenterMirrorConsecutiveFailsCounter++;
            }
            stopReceiving();
        }
    }

    private void cancelTimer() {
        // Clearing the field before cancelling means a second call sees no timer to cancel.
        Timer running = timer;
        timer = null;
        if (running != null) {
            running.cancel();
        }
    }

    public void cleanupSources() {
        cancelTimer();
        engine.detachSurface(RECEIVE_PIPELINE);
        currentAvailableSurface = null;
    }

    // ---- camera video

    public boolean isVideoRunning() {
        return engine.isStarted(VIDEO_PIPELINE);
    }

    public void startPipeline() {
        videoMutex.lock();
        try {
            videoPipelineState = PipelineState.STARTING;
            EventBus.postOnMainThread(new ByteStringDecoder());
            // the camera follows the display's rotation while it runs
            rotationTracker = RotationTracker.getInstance(session, this);
            // The rotation executor starts before the pipeline. In the code shown, only stopVideo
            // stops it again.
            rotationTracker.getExecutor().start();
            nativeStartPipeline(VIDEO_PIPELINE, "udpsink host=" + session.address);
            // StreamStartAction prepares the camera, builds the description and asks the hub
            boolean[] running = {false};
            boolean[] done = {false};
            Observable.just(describe(VIDEO_PIPELINE)).subscribe(new StreamStartAction(this, running, done),
                    new FailureHandler(this, running, done));
            // Waits up to 10 s while holding videoMutex, so another startPipeline call waits
            // behind it.
            waitFor(done);
            if (running[0]) {
                nativeStartPipeline(VIDEO_PIPELINE, sessionManager.pipelineDescription);
                // Success resets the failure count, and failure adds one to it.
                sendVideoConsecutiveFailsCounter = 0;
                videoPipelineState = PipelineState.RUNNING;
            } else {
                nativeStopPipeline(VIDEO_PIPELINE);
                sendVideoConsecutiveFailsCounter++;
                videoPipelineState = PipelineState.FAILED;
            }
            EventBus.postOnMainThread(new ByteStringDecoder());
        } finally {
            videoMutex.unlock();
        }
    }

    public void restartVideoPipeline() {
        nativeStopPipeline(VIDEO_PIPELINE);
        // A restart runs all of startPipeline again, including a new probe and up to 10 s of
        // waiting.
        startPipeline();
    }

    public void stopVideoPipeline() {
        stopVideo();
    }

    public void stopVideo() {
        // Also stops the rotation executor that startPipeline started.
        if (rotationTracker != null) {
            rotationTracker.getExecutor().stop();
        }
        nativeStopPipeline(VIDEO_PIPELINE);
        setVideoState(PipelineState.STOPPED);
    }

    // StopRunnable: the presenter shown has left; the video runnables: the camera pipeline
    public void stopPipeline() {
        // If the presenter being received has left operatorsByName, only receiving stops and the
        // name is cleared. Otherwise the camera pipeline stops, but unlike stopVideo the rotation
        // executor keeps running.
        if (!session.receivingOperator.equals("") && !session.operatorsByName.containsKey(session.receivingOperator)) {
            session.receivingOperator = "";
            stopReceiving();
        } else {
            nativeStopPipeline(VIDEO_PIPELINE);
            setVideoState(PipelineState.STOPPED);
        }
    }

    // the stand-in opens no camera: releasing it forgets the capture size chosen for it
    public void releaseCamera() {
        sessionManager.captureSize = new HashMap<>();
    }

    void prepareFrontCamera() {
        prepareCamera(availableResolutions, Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    void prepareBackCamera() {
        prepareCamera(availableResolutionsRear, Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    private void prepareCamera(List<Camera.Size> sizes, int cameraId) {
        // Picks the widest size no wider than the target (1280 for HD, else 640), or the list's
        // last entry when all are wider. Example: with sizes 1920, 1280, 800, HD picks 1280, and
        // non-HD finds none at 640 or below, so it takes 800.
        int targetWidth = session.hdResolution ? 1280 : 640;
        int targetHeight = session.hdResolution ? 720 : 360;
        int width = targetWidth;
        int height = targetHeight;
        // Without a size list, the target size itself is used.
        if (sizes != null && !sizes.isEmpty()) {
            Camera.Size chosen = null;
            for (Camera.Size size : sizes) {
                if (size.width <= targetWidth && (chosen == null || size.width > chosen.width)) {
                    chosen = size;
                }
            }
            if (chosen == null) {
                chosen = sizes.get(sizes.size() - 1);
            }
            width = chosen.width;
            height = chosen.height;
        }
        // Each field gets its own fresh map with width and height keys.
        sessionManager.captureSize = sizeMap(width, height);
        sessionManager.targetSize = sizeMap(targetWidth, targetHeight);
        session.videoResolution = sizeMap(width, height);
        session.outputResolution = sizeMap(targetWidth, targetHeight);
        VideoSettings settings = new VideoSettings();
        settings.framerate = session.hdResolution ? 30 : 15;
        settings.bitrate = session.hdResolution ? 2500 : 1000;
        sessionManager.videoSettings = settings;
        sessionManager.targetAddress = session.address;
        // cameraSetting holds the Camera facing constant passed in.
        if (session.cameraConfig == null) {
            session.cameraConfig = new CameraConfig();
        }
        session.cameraConfig.cameraSetting = cameraId;
    }

    private static Map<String, Integer> sizeMap(int width, int height) {
        Map<String, Integer> size = new HashMap<>();
        size.put("width", width);
        size.put("height", height);
        return size;
    }

    // ---- the name label over the shared stream

    @Subscribe
    public void onUserInteraction(UserInteractionEvent event) {
        // Only the name-label toggle re-lays out the overlay; other interaction events are
        // ignored.
        if (event.type == UserInteractionEvent.UserInteractionEventType.SHOW_NAME_OSD_CHANGED) {
            layoutOsd();
        }
    }

    private void layoutOsd() {
        String text = "";
        // When the label is off, an empty text is sent to the engine. If OsdLayout throws, the
        // plain session name is used instead.
        if (session.showNameOsd) {
            Pair<Integer, Integer> sizes = getSizes();
            OsdLayout layout = new OsdLayout();
            try {
                layout.layout(session, sizes.first, sizes.second, false, false);
                text = layout.getRenderedText();
            } catch (RuntimeException e) {
                text = session.getName();
            }
        }
        engine.setOverlay(SEND_PIPELINE, text);
    }

    // ---- helpers

    private void setSendingState(PipelineState state) {
        mirrorSendingPipelineState = state;
        EventBus.postOnMainThread(new ByteStringDecoder());
    }

    private void setVideoState(PipelineState state) {
        videoPipelineState = state;
        EventBus.postOnMainThread(new ByteStringDecoder());
    }

    private void updateDisplay() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            display = windowManager.getDefaultDisplay();
        }
    }

    // the engine hands a pipeline's description back
    private String describe(int pipelineId) {
        // The arrays carry a handler's result back. If no handler sets it, the initial value is
        // returned.
        String[] description = {""};
        boolean[] done = {false};
        Observable.just(engine.describe(pipelineId)).subscribe(new StringResultCapture(this, description, done),
                new ErrorMessageResetAction(this, description, done));
        return description[0];
    }

    private static void waitFor(boolean[] done) {
        // Polls every 50 ms for at most 200 steps. An interrupt ends the wait at once.
        for (int i = 0; i < WAIT_STEPS && !done[0]; i++) {
            try {
                Thread.sleep(WAIT_STEP_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
