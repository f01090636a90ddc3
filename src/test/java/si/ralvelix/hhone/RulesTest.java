/*
 * Checks single pieces of the app under Robolectric: the skippable queue, the cyclic executor, the
 * welcome page's URL and passcode rules, the zooming icon, the on-screen label, rotation codes,
 * call states, pipeline waits and the room-name input filter. setUp resets state and registers a
 * Seen recorder on the bus before each test; posted() drains the main looper and hands back and
 * clears what was recorded, so each call sees only events since the one before. Threaded parts run
 * on real threads coordinated with semaphores and latches, and await polls for up to about 10
 * seconds.
 */
package si.ralvelix.hhone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.otto.Subscribe;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import si.ralvelix.hhone.concurrent.CyclicTaskExecutor;
import si.ralvelix.hhone.concurrent.LinkedSkippableQueue;
import si.ralvelix.hhone.concurrent.ReleasedException;
import si.ralvelix.hhone.concurrent.SkippableQueueCompareResult;
import si.ralvelix.hhone.concurrent.SkippableQueueElement;
import si.ralvelix.hhone.events.BooleanHolder;
import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.events.UserInteractionEvent;
import si.ralvelix.hhone.fragments.RoomWelcomeScreenFragment;
import si.ralvelix.hhone.singleton.GStreamerManagement;
import si.ralvelix.hhone.singleton.SessionState;
import si.ralvelix.hhone.singleton.StreamState;
import si.ralvelix.hhone.utils.OsdLayout;
import si.ralvelix.hhone.utils.RotationTracker;
import si.ralvelix.hhone.views.FocusableImageView;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /** Records what the app posts on its bus. */
    public static class Seen {
        /**
         * BooleanHolder flags and UserInteractionEvent types share one list, in the order they
         * arrive.
         */
        final List<Object> events = new ArrayList<>();
        @Subscribe public void on(BooleanHolder e) { events.add(e.flag); }
        @Subscribe public void on(UserInteractionEvent e) { events.add(e.type); }
    }

    final Seen seen = new Seen();

    @Before
    public void setUp() throws Exception {
        Fresh.reset();
        // Registered after the reset, so only events from the test itself are recorded.
        EventBus.getBus().register(seen);
    }

    /**
     * Up to 200 checks 50 ms apart, about 10 s, then a final assertion, so a timeout fails the
     * test instead of hanging it.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Drains the looper first so main-thread posts are delivered, then returns a copy and clears
     * the recorder.
     */
    List<Object> posted() {
        shadowOf(Looper.getMainLooper()).idle();
        List<Object> copy = new ArrayList<>(seen.events);
        seen.events.clear();
        return copy;
    }

    /** A queue element that answers by the other element's name (BLOCK if not told) and notes whom it was asked about. */
    static class E implements SkippableQueueElement {
        final String name;
        final List<String> answers;
        final List<String> asked = new ArrayList<>();
        E(String name, String... answers) { this.name = name; this.answers = Arrays.asList(answers); }
        /**
         * Looks for an answer written "name=RESULT" for the asked-about element, so "c=SKIP" gives
         * SKIP when asked about c; the "=" keeps a name like "a" from matching "ab", and valueOf
         * throws on a result name that does not exist.
         */
        public SkippableQueueCompareResult skippableCompareTo(SkippableQueueElement other) {
            String n = ((E) other).name;
            asked.add(n);
            for (String a : answers) {
                if (a.startsWith(n + "=")) return SkippableQueueCompareResult.valueOf(a.substring(n.length() + 1));
            }
            return SkippableQueueCompareResult.BLOCK;
        }
        public String toString() { return name; }
    }

    @Test
    public void skippableQueueWalksFromNewestAndReleasesEveryTaker() throws Exception {
        LinkedSkippableQueue q = new LinkedSkippableQueue();
        // Elements with no answers block everything, so each of these is simply queued.
        assertTrue(q.add(new E("a")) && q.add(new E("b")) && q.add(new E("c")));
        // d skips c, is blocked by b, and would drop against a, which the walk never reaches.
        E d = new E("d", "c=SKIP", "b=BLOCK", "a=DROP");
        assertTrue(q.add(d));
        assertEquals(Arrays.asList("c", "b"), d.asked); // newest first, c skipped, the walk ends at b
        E e = new E("e", "d=DROP");
        // Dropping against d makes add return false: e is not queued.
        assertFalse(q.add(e));
        // take hands out the oldest queued element first.
        assertEquals("a", q.take().toString());
        // b blocks the walk, so the element taken before it (a) is not asked about
        E f = new E("f", "a=DROP");
        assertTrue(q.add(f));
        // The walk starts at d, the newest, whose default answer BLOCK ends it at once.
        assertEquals(Arrays.asList("d"), f.asked);
        assertEquals("b", q.take().toString());
        assertEquals("d", q.take().toString());
        assertEquals("f", q.take().toString());
        // with nothing queued, the new element is checked against the last one taken
        assertFalse(q.add(new E("g", "f=DROP")));
        // h skips f and is queued, then taken.
        assertTrue(q.add(new E("h", "f=SKIP")));
        assertEquals("h", q.take().toString());

        // Two threads block in take on the empty queue; each must end with ReleasedException once
        // the queue is released.
        AtomicInteger released = new AtomicInteger();
        CountDownLatch done = new CountDownLatch(2);
        for (int i = 0; i < 2; i++) {
            new Thread(() -> {
                try { q.take(); } catch (ReleasedException ex) { released.incrementAndGet(); } catch (InterruptedException ignored) { }
                done.countDown();
            }).start();
        }
        // Gives both threads time to block in take before release.
        Thread.sleep(200);
        q.release();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(2, released.get());
        try { q.add(new E("i")); fail(); } catch (ReleasedException expected) { }
        try { q.take(); fail(); } catch (ReleasedException expected) { }
    }

    @Test
    public void cyclicExecutorRunsOneLoopAndStopsBeforeTheNextRun() throws Exception {
        AtomicInteger loops = new AtomicInteger();
        AtomicInteger runs = new AtomicInteger();
        Semaphore entered = new Semaphore(0);
        Semaphore go = new Semaphore(0);
        // Each run counts itself, signals entered, then blocks until go gives a permit; the
        // launcher counts loops and runs each on a new thread.
        CyclicTaskExecutor executor = new CyclicTaskExecutor(() -> {
            runs.incrementAndGet();
            entered.release();
            go.acquireUninterruptibly();
        }, 10, r -> { loops.incrementAndGet(); new Thread(r).start(); });

        executor.start();
        // A second start while running starts no second loop: loops is still 1 below.
        executor.start();
        assertTrue(entered.tryAcquire(5, TimeUnit.SECONDS));
        // stop, then start again before the loop sees the stop: the same loop goes on
        executor.stop();
        assertEquals(CyclicTaskExecutor.States.STOPPING, executor.getState());
        executor.start();
        go.release();
        assertTrue(entered.tryAcquire(5, TimeUnit.SECONDS));
        assertEquals(1, loops.get());
        assertEquals(2, runs.get());
        // a stop during a run: that run ends, no other starts
        executor.stop();
        // Ten permits let the current run and any further ones pass without blocking; runs staying
        // at 2 shows no run began after the stop.
        go.release(10);
        await(() -> executor.getState() == CyclicTaskExecutor.States.STOPPED);
        // A further 100 ms to catch a run that starts late.
        Thread.sleep(100);
        assertEquals(2, runs.get());
        executor.start();
        assertTrue(entered.tryAcquire(5, TimeUnit.SECONDS));
        // A start after STOPPED launches a new loop.
        assertEquals(2, loops.get());
        executor.stop();
    }

    @Test
    public void cyclicExecutorRunsAgainAfterAFailedRun() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        // The first run throws; the launcher's thread catches it, the executor ends STOPPED, and a
        // new start runs repeatedly, so runs passes 2.
        CyclicTaskExecutor executor = new CyclicTaskExecutor(() -> {
            if (runs.incrementAndGet() == 1) throw new IllegalStateException("first run fails");
        }, 10, r -> new Thread(() -> {
            try { r.run(); } catch (IllegalStateException expected) { }
        }).start());
        executor.start();
        await(() -> executor.getState() == CyclicTaskExecutor.States.STOPPED);
        executor.start();
        await(() -> runs.get() > 2);
        executor.stop();
    }

    @Test
    public void welcomePageFillsPlaceholdersAndGivesThePasscodeOnlyToItsOrigin() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // as TvActivity makes it: the URL's host and fragment fill [HUBIP] and [REALM]
        RoomWelcomeScreenFragment fragment = RoomWelcomeScreenFragment.newInstance(
                "http://[HUBIP]:8080/w?c=[CLIENT]&r=[REALM]&h=[HUBIP]&x=[realm]", "10.0.0.7", "Green Room", "1234", "realm1");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = fragment.getView().findViewById(R.id.webView);
        assertEquals("http://10.0.0.7:8080/w?c=andtv&r=realm1&h=10.0.0.7&x=[realm]", shadowOf(web).getLastLoadedUrl());
        // No page has started yet, so there is no origin to give the passcode to.
        assertEquals("", fragment.getPasscode()); // no page has started yet
        assertEquals("Green Room", fragment.getRoomName());
        String[][] pages = {
                {"http://10.0.0.7:8080/w?c=andtv&r=realm1&h=10.0.0.7&x=[realm]", "1234"},
                {"HTTP://10.0.0.7:8080/other", "1234"},
                {"https://10.0.0.7:8080/w", ""},
                {"http://10.0.0.8:8080/w", ""},
                {"http://10.0.0.7/w", ""},
                {"file:///sdcard/page.html", ""},
        };
        // Enables the WebViewClient callbacks, so each loadUrl below reaches the fragment.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        for (String[] page : pages) {
            web.loadUrl(page[0]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page[0], page[1], fragment.getPasscode());
        }
    }

    @Test
    public void welcomePageOriginRulesForDefaultPortsAndHostlessPages() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // An omitted port equals the scheme's default (80 for http, 443 for https); file and data
        // pages have no host and get nothing even from a matching scheme.
        String[][] cases = {
                // configured, loaded, passcode given
                {"http://hub/w", "http://hub:80/w", "1234"},
                {"https://hub:443/w", "https://hub/x", "1234"},
                {"file:///android_asset/w.html", "file:///sdcard/other.html", ""},
                {"data:text/html,w", "data:text/html,other", ""},
        };
        for (String[] c : cases) {
            RoomWelcomeScreenFragment fragment = RoomWelcomeScreenFragment.newInstance(c[0], "Green Room", "1234");
            // replace keeps one fragment in the content view at a time.
            activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
            WebView web = fragment.getView().findViewById(R.id.webView);
            shadowOf(web).performSuccessfulPageLoadClientCallbacks();
            web.loadUrl(c[1]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[0] + " / " + c[1], c[2], fragment.getPasscode());
        }
    }

    @Test
    public void focusableIconZoomsOnFocusAndGivesTheSizeBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        View other = new View(activity); // takes the focus the icon gives up
        other.setFocusable(true);
        content.addView(other);
        // 20% of 101 x 100 grows by 21 x 20; an attribute out of 0..100 (or none) zooms by 40%: 41 x 40
        for (String zoom : new String[] {"20", "101", "-1", null}) {
            Robolectric.AttributeSetBuilder attrs = Robolectric.buildAttributeSet();
            if (zoom != null) attrs.addAttribute(R.attr.onFocusZoom, zoom);
            FocusableImageView view = new FocusableImageView(activity, attrs.build());
            view.setFocusable(true);
            content.addView(view, new ViewGroup.LayoutParams(101, 100));
            // 20% of 101 x 100 is 20.2 x 20 and 40% is 40.4 x 40, grown by 21 x 20 and 41 x 40, so
            // fractions round up.
            int[] grown = "20".equals(zoom) ? new int[] {122, 120} : new int[] {142, 140};
            assertTrue(view.requestFocus());
            assertTrue(view.requestFocus()); // focus that is already held is not gained again
            assertEquals(grown[0], view.getLayoutParams().width);
            assertEquals(grown[1], view.getLayoutParams().height);
            // The focus moves to other, and the icon returns to 101 x 100.
            view.clearFocus();
            assertEquals(101, view.getLayoutParams().width);
            assertEquals(100, view.getLayoutParams().height);
            // Removed so the next case starts with only other in the content view.
            content.removeView(view);
        }
    }

    /**
     * The label's font has a hidden asset name, so (as on a device, in native graphics) loading it
     * fails once the label is put together and before it is measured and shortened; the app then
     * lays the whole name over the shared stream.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void osdLabelStopsAtTheHiddenFontName() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SessionState state = SessionState.getInstance();
        state.context = activity;
        state.activity = activity;
        // A limit of 100 keeps the 18-character name whole.
        state.setMaxNameLength(100);
        state.setName("Meeting Room Phone");
        state.showNameOsd = true;
        GStreamerManagement media = GStreamerManagement.getInstance(activity);
        // The name overlay is set on SHOW_NAME_OSD_CHANGED once the looper has run the post.
        EventBus.postOnMainThread(new UserInteractionEvent(UserInteractionEvent.UserInteractionEventType.SHOW_NAME_OSD_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Meeting Room Phone", media.engine.getOverlay(GStreamerManagement.SEND_PIPELINE));

        // The active stream is marked paused.
        state.streamStates.put(state.activeStreamKey, new StreamState());
        state.streamStates.get(state.activeStreamKey).paused = true;
        // {code with the badge shown (null: no badge), label formed before the font fails}: the
        // paused suffix and the badge go through hidden formats, which give ""
        String[][] cases = {{null, "Meeting Room Phone"}, {"1234", ""}};
        for (String[] c : cases) {
            state.showPasscodeOsd = c[0] != null;
            state.badgeVisible = true;
            state.code = c[0];
            // A new OsdLayout per case, so getRenderedText holds only this layout's label.
            OsdLayout osd = new OsdLayout();
            try {
                osd.layout(state, 1920, 1080, false, false);
                fail();
            } catch (RuntimeException fontNotFound) {
                assertEquals(c[1], osd.getRenderedText());
            }
        }
        // showPasscodeOsd and badgeVisible are still true from the last case, so the badge needs a
        // code; an empty one throws NumberFormatException.
        state.code = "";
        try {
            new OsdLayout().layout(state, 1920, 1080, false, false);
            fail();
        } catch (NumberFormatException noCode) {
            // a badge with no room code
        }
    }

    @Test
    public void rotationCodesOnPortraitAndLandscapeDisplays() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SessionState state = SessionState.getInstance();
        state.activity = activity;
        RotationTracker tracker = RotationTracker.getInstance(state, GStreamerManagement.getInstance(activity));
        // computeRotation is private and called by reflection, so renaming it breaks the test.
        Method compute = RotationTracker.class.getDeclaredMethod("computeRotation");
        compute.setAccessible(true);
        Display display = activity.getWindowManager().getDefaultDisplay();
        // {width, height, rotation, code}: a phone (portrait when not rotated), then a TV (landscape)
        int[][] cases = {
                {480, 800, 0, 1}, {800, 480, 1, 0}, {480, 800, 2, 9}, {800, 480, 3, 8},
                {800, 480, 0, 0}, {480, 800, 1, 1}, {800, 480, 2, 8}, {480, 800, 3, 9},
        };
        for (int[] c : cases) {
            shadowOf(display).setWidth(c[0]);
            shadowOf(display).setHeight(c[1]);
            shadowOf(display).setRotation(c[2]);
            assertEquals(Arrays.toString(c), c[3], compute.invoke(tracker));
        }
    }

    @Test
    public void callStatesPauseAndResume() {
        // The first idle call sets a starting state, and posted() throws away what it caused.
        CallManager calls = new CallManager();
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        calls.handleCallState(context, TelephonyManager.CALL_STATE_IDLE, null);
        posted();
        int idle = TelephonyManager.CALL_STATE_IDLE, ringing = TelephonyManager.CALL_STATE_RINGING,
                offhook = TelephonyManager.CALL_STATE_OFFHOOK;
        // {states..., then what is posted: true = call started, false = call over}
        Object[][] cases = {
                {new int[] {ringing, ringing}, Arrays.asList(true)},
                {new int[] {offhook}, Arrays.asList()}, // answered
                {new int[] {idle}, Arrays.asList(false)}, // answered call ended
                {new int[] {ringing, idle}, Arrays.asList(true, false)}, // missed
                {new int[] {offhook, offhook}, Arrays.asList(true)}, // outgoing
                {new int[] {idle, idle}, Arrays.asList(false)}, // outgoing call ended
        };
        for (Object[] c : cases) {
            for (int s : (int[]) c[0]) calls.handleCallState(context, s, "123");
            assertEquals(Arrays.toString((int[]) c[0]), c[1], posted());
        }
    }

    @Test
    public void waitForPipelineEndsWhenResumedOrPipelineMovesOrBackPressed() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, StartTest.launcher()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Throws away the events posted while the activity started.
        posted();
        // Three rounds, each ending the wait a different way: resumed, pipeline PLAYING, or back
        // pressed.
        for (int end = 0; end < 3; end++) {
            activity.isResumed = false;
            activity.backPressed = false;
            activity.gstreamerManager.mirrorSendingPipelineState = GStreamerManagement.PipelineState.STARTING;
            Thread wait = new Thread(new WaitPipelineRunnable(activity));
            wait.start();
            // After 600 ms with none of the ending conditions set, the wait must still be running.
            Thread.sleep(600);
            assertTrue(wait.isAlive());
            if (end == 0) activity.isResumed = true;
            if (end == 1) activity.gstreamerManager.mirrorSendingPipelineState = GStreamerManagement.PipelineState.PLAYING;
            if (end == 2) activity.backPressed = true;
            // Up to 2 s for the thread to notice the change and finish.
            wait.join(2000);
            assertFalse(wait.isAlive());
            // none of these ends is a timeout: the share is not stopped
            assertEquals(Arrays.asList(), posted());
        }
    }

    @Test
    public void tvWaitForMirrorEndsWhenResumed() throws Exception {
        TvActivity activity = Robolectric.buildActivity(TvActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        posted();
        activity.resumed = false;
        activity.streamManager.mirrorSendingPipelineState = GStreamerManagement.PipelineState.STOPPED;
        Thread wait = new Thread(new WaitForMirrorTask(activity));
        wait.start();
        // After 1200 ms, not resumed and with the mirror STOPPED, the wait must still be running.
        Thread.sleep(1200);
        assertTrue(wait.isAlive());
        activity.resumed = true;
        wait.join(2000);
        assertFalse(wait.isAlive());
        // Ending because the activity resumed posts nothing.
        assertEquals(Arrays.asList(), posted());
    }

    @Test
    public void roomNameFilterKeepsLettersDigitsAndFiveSigns() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, StartTest.launcher()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The filter sits on the search view's text field, so text is appended there to pass
        // through it.
        android.widget.EditText field = activity.searchFragment.getView().findViewById(androidx.appcompat.R.id.search_src_text);
        Object[][] cases = { // typed, from, to, kept
                {"Blue Room!", 0, 10, "Blue Room"},
                {new android.text.SpannableStringBuilder("x_y.z-1 ?é"), 0, 10, "x_y.z-1 é"},
                {"!!a#b", 2, 5, "ab"},
                {new android.text.SpannableStringBuilder("!!a#b"), 2, 5, "ab"},
        };
        // Only the characters from..to are appended and filtered: "!!a#b" from 2 to 5 is "a#b",
        // which becomes "ab"; String and SpannableStringBuilder sources give the same result, and
        // é is kept as a letter.
        for (Object[] c : cases) {
            // Cleared each time so the field holds only this case's text.
            field.setText("");
            field.getText().append((CharSequence) c[0], (Integer) c[1], (Integer) c[2]);
            assertEquals(c[0].toString(), c[3], field.getText().toString());
        }
    }
}
