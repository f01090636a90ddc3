package si.ralvelix.hhone.singleton;

import static org.junit.Assert.assertEquals;

import android.hardware.Camera;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import si.ralvelix.hhone.Fresh;
import si.ralvelix.hhone.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MediaCropTest {
    @Test
    public void cameraStopsAtTheHiddenSizeKey() throws Exception {
        Fresh.reset();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GStreamerManagement media = GStreamerManagement.getInstance(activity);
        media.availableResolutions = Collections.singletonList(Shadow.newInstanceOf(Camera.class).new Size(640, 480));
        media.startPipeline();
        // the camera is prepared under the size keys GStreamerManagement names
        assertEquals(Integer.valueOf(640), media.sessionManager.captureSize.get("width"));
        assertEquals(Integer.valueOf(480), media.sessionManager.captureSize.get("height"));
        // StreamStartAction reads the size under a hidden key, finds no value there and throws before
        // the crop: FailureHandler ends the pipeline, with no description built
        assertEquals(GStreamerManagement.PipelineState.FAILED, media.videoPipelineState);
        assertEquals("", media.sessionManager.pipelineDescription);
        assertEquals(1, media.sendVideoConsecutiveFailsCounter);
        media.stopVideo();
    }
}
