// Stands in for GStreamer's native media engine, the JNI library behind GStreamerManagement's
// native* calls. It keeps each pipeline's description and state (started or stopped, paused,
// the surface it draws on, its watchdog timeout, the webcam rotation arguments, the text laid
// over it) per pipeline id and hands them back; it encodes, draws and sends nothing.
package si.ralvelix.hhone.stubs;

import java.util.HashMap;
import java.util.Map;

public final class MediaEngine {

    public static final class Pipeline {
        public String description = "";
        public boolean started;
        public boolean paused;
        public Object surface;
        public int watchdogTimeout;
        public int[] webcamRotation = new int[0];
        public String overlay = "";
    }

    private final Map<Integer, Pipeline> pipelines = new HashMap<>();

    public synchronized void init() {
        pipelines.clear();
    }

    public synchronized void finish() {
        pipelines.clear();
    }

    private Pipeline get(int id) {
        Pipeline pipeline = pipelines.get(id);
        if (pipeline == null) {
            pipeline = new Pipeline();
            pipelines.put(id, pipeline);
        }
        return pipeline;
    }

    public synchronized boolean start(int id, String description) {
        Pipeline pipeline = get(id);
        pipeline.description = description == null ? "" : description;
        pipeline.started = true;
        pipeline.paused = false;
        return true;
    }

    public synchronized void stop(int id) {
        get(id).started = false;
    }

    public synchronized boolean isStarted(int id) {
        return get(id).started;
    }

    public synchronized String describe(int id) {
        return get(id).description;
    }

    public synchronized void setPaused(int id, boolean paused) {
        get(id).paused = paused;
    }

    public synchronized boolean isPaused(int id) {
        return get(id).paused;
    }

    public synchronized void attachSurface(int id, Object surface) {
        get(id).surface = surface;
    }

    public synchronized void detachSurface(int id) {
        get(id).surface = null;
    }

    public synchronized Object getSurface(int id) {
        return get(id).surface;
    }

    public synchronized void setWatchdogTimeout(int id, int seconds) {
        get(id).watchdogTimeout = seconds;
    }

    public synchronized int getWatchdogTimeout(int id) {
        return get(id).watchdogTimeout;
    }

    public synchronized void setWebcamRotation(int id, int[] args) {
        get(id).webcamRotation = args.clone();
    }

    public synchronized void setOverlay(int id, String text) {
        get(id).overlay = text == null ? "" : text;
    }

    public synchronized String getOverlay(int id) {
        return get(id).overlay;
    }
}
