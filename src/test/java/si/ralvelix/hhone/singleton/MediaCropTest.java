package si.ralvelix.hhone.singleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import si.ralvelix.hhone.Fresh;

@RunWith(RobolectricTestRunner.class)
public class MediaCropTest {
    GStreamerManagement media;

    @Before
    public void fresh() throws Exception {
        Fresh.reset();
        media = GStreamerManagement.getInstance(RuntimeEnvironment.getApplication());
    }

    String describe(int width, int height) {
        media.availableResolutions = Collections.singletonList(Shadow.newInstanceOf(Camera.class).new Size(width, height));
        boolean[] running = {true};
        boolean[] done = {false};
        new StreamStartAction(media, running, done).call("udpsink");
        // no room session: the hub call throws and the action gives up
        assertTrue(done[0]);
        assertFalse(running[0]);
        return media.sessionManager.pipelineDescription;
    }

    @Test
    public void cropReadsBothSidesUnderOneHiddenKey() {
        // the capture and target sizes are read under hidden keys, "" for width and height alike:
        // every ratio is 1, so the "within 0.15" branch runs and a 4:3 (taller) or 21:9 (wider)
        // camera gets the same crop-free description as a 16:9 one of the same width
        String wide = describe(640, 360);
        assertTrue(wide.contains("640"));
        assertEquals(wide, describe(640, 480));
        assertEquals(wide, describe(640, 274));
    }
}
