package si.ralvelix.hhone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.squareup.otto.Subscribe;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import si.ralvelix.hhone.events.BooleanHolder;
import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.singleton.SessionState;
import si.ralvelix.hhone.utils.AutoStartManagement;
import si.ralvelix.hhone.utils.PrefUtils;

/** Launch at boot (android-job) and phone calls (CallManager). */
@RunWith(RobolectricTestRunner.class)
public class BootAndCallsTest {
    Application app;

    @Before
    public void fresh() throws Exception {
        Fresh.reset();
        app = RuntimeEnvironment.getApplication();
    }

    Set<JobRequest> bootJobs() {
        return JobManager.instance().getAllJobRequestsForTag(AutoStartManagement.TAG);
    }

    void setLaunchOnBoot(boolean on) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(PrefUtils.KEY_LAUNCH_ON_BOOT, on).commit();
    }

    @Test
    public void bootJobStartsMainActivityWhenTheSettingIsOn() throws Exception {
        // this process started with the setting off: no job
        assertTrue(bootJobs().isEmpty());
        setLaunchOnBoot(true);
        // the process starts again (after a reboot) with the setting on: the job is scheduled now
        app.onCreate();
        JobRequest request = bootJobs().iterator().next();
        // the system runs it the way android-job's platform services do: MainActivity starts
        JobProxy.Common common = new JobProxy.Common(app, new JobCat("boot"), request.getJobId());
        assertEquals(Job.Result.SUCCESS, common.executeJobRequest(common.getPendingRequest(true, true), null));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(bootJobs().isEmpty());

        // scheduled, then the setting turned off before it runs: it starts nothing
        app.onCreate();
        setLaunchOnBoot(false);
        common = new JobProxy.Common(app, new JobCat("boot"), bootJobs().iterator().next().getJobId());
        assertEquals(Job.Result.SUCCESS, common.executeJobRequest(common.getPendingRequest(true, true), null));
        assertNull(shadowOf(app).getNextStartedActivity());

        // a process started later than 5 minutes after boot schedules nothing
        setLaunchOnBoot(true);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        app.onCreate();
        assertTrue(bootJobs().isEmpty());
    }

    public static class CallEvents {
        final List<Boolean> flags = new ArrayList<>();

        @Subscribe
        public void onCall(BooleanHolder event) {
            flags.add(event.flag);
        }
    }

    @Test
    public void callStatesReachMainActivity() {
        Robolectric.buildActivity(MainActivity.class, StartTest.launcher()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        SessionState state = SessionState.getInstance();
        CallEvents events = new CallEvents();
        EventBus.getBus().register(events);
        CallManager manager = new CallManager();
        manager.handleCallState(app, TelephonyManager.CALL_STATE_IDLE, null);   // lastState is static
        shadowOf(Looper.getMainLooper()).idle();
        events.flags.clear();

        // a real PHONE_STATE broadcast reaches CallManager, which reads the state under a hidden extra
        // name, finds none and stops: no event
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(shadowOf(app).getReceiversForIntent(ringing).stream().anyMatch(r -> r instanceof CallManager));
        app.sendBroadcast(ringing);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), events.flags);

        int idle = TelephonyManager.CALL_STATE_IDLE;
        int ring = TelephonyManager.CALL_STATE_RINGING;
        int offhook = TelephonyManager.CALL_STATE_OFFHOOK;
        // answered inbound call: ringing (started), answered (nothing), ended; missed call; outgoing call;
        // the same state twice is handled once
        int[] states = {ring, offhook, idle, ring, idle, offhook, offhook, idle};
        for (int s : states) manager.handleCallState(app, s, "5551234");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(true, false, true, false, true, false), events.flags);
        // MainActivity stores the last one (and nothing reads it)
        assertFalse(state.handshakeFailed);
        manager.handleCallState(app, ring, "5551234");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(state.handshakeFailed);
        manager.handleCallState(app, idle, null);
    }
}
