/*
 * Starts MainActivity from a launcher intent under Robolectric and checks where it lands. With the
 * default configuration the body container shows HomeFragment. Under the television qualifier,
 * MainActivity starts TvActivity and exits; that started intent then builds TvActivity, whose
 * input fragment must be added. Each test resets through Fresh.reset with a HubRule in place, and
 * ScreenShareTest's setup reuses launcher.
 */
package si.ralvelix.hhone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import si.ralvelix.hhone.fragments.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public HubRule hub = new HubRule();

    @Before
    public void fresh() throws Exception {
        Fresh.reset();
    }

    /**
     * Builds an explicit MAIN and LAUNCHER intent naming MainActivity, so the activity is started
     * as from the launcher.
     */
    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
    }

    @Test
    public void phoneReachesHomeScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment body = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_body);
        System.out.println("phone: " + activity.getClass().getSimpleName() + " shows " + body.getClass().getSimpleName());
        assertTrue(RuntimeEnvironment.getApplication() instanceof HHApplication);
        assertTrue(body instanceof HomeFragment);
    }

    @Test
    @Config(qualifiers = "television")
    public void tvHandsOverToTvActivity() {
        // The catch below treats the activity's System.exit as a SecurityException so the test
        // process keeps running; uninstall sits in finally so the change never outlives this test.
        NoExit.install();
        try {
            Robolectric.buildActivity(MainActivity.class, launcher()).setup();
        } catch (SecurityException exit) {
            // MainActivity finishes with System.exit after handing over
        } finally {
            NoExit.uninstall();
        }
        // The handover is only recorded in the application's started-activity queue, so TvActivity
        // is built here from that intent.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TvActivity.class.getName(), next.getComponent().getClassName());
        TvActivity tv = Robolectric.buildActivity(TvActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("tv: " + tv.getClass().getSimpleName() + " shows " + tv.inputFragment.getClass().getSimpleName());
        // Being added shows TvActivity placed its input fragment after setup and the looper ran.
        assertTrue(tv.inputFragment.isAdded());
    }
}
