package si.ralvelix.hhone.singleton;

// Frame rate (frames per second) and bit rate (kbit/s) of the camera video.
public class VideoSettings {
    public int framerate = 15;
    public int bitrate = 1000;

    public int getFramerate() {
        return framerate;
    }

    public int getBitrate() {
        return bitrate;
    }
}
