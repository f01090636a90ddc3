package si.ralvelix.hhone.singleton;

// The camera the video pipeline uses (its Camera id).
public class CameraConfig {
    public int cameraSetting;

    public int getCameraSetting() {
        return cameraSetting;
    }
}
