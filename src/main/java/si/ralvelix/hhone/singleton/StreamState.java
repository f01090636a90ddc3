package si.ralvelix.hhone.singleton;

// State of one shared stream, as the OSD shows it.
public class StreamState {
    public boolean paused;
}
