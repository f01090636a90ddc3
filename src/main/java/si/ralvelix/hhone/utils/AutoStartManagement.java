package si.ralvelix.hhone.utils;

import android.content.Context;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobRequest;

/**
 * Launch on boot: android-job's boot receiver starts the process after a reboot, HHApplication calls
 * onApplicationStart, and when the GENERALLAUNCHONBOOT setting is on the AutoStartJob starts MainActivity.
 */
public class AutoStartManagement {
    /**
     * Tag of the boot job.
     */
    public static final String TAG = "hhone.autostart";
    /**
     * A process started this long after boot counts as started by the boot.
     */
    static final long BOOT_WINDOW_MILLIS = 5 * 60 * 1000L;

    /**
     * Creates the boot job for android-job.
     */
    public static class AutoStartJobCreator implements JobCreator {
        public AutoStartJobCreator() {
        }

        @Override
        public Job create(String tag) {
            return TAG.equals(tag) ? new AutoStartJob() : null;
        }
    }

    /**
     * @param context Any context.
     * @return The stored GENERALLAUNCHONBOOT setting.
     */
    public static boolean isEnabled(Context context) {
        return context != null && PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PrefUtils.KEY_LAUNCH_ON_BOOT, false);
    }

    /**
     * Called when the application process starts: schedules the boot job when the process was started by
     * the boot and the setting is on.
     *
     * @param context Application context.
     */
    public static void onApplicationStart(Context context) {
        if (SystemClock.elapsedRealtime() < BOOT_WINDOW_MILLIS && isEnabled(context)) {
            schedule();
        }
    }

    /**
     * Schedules the boot job to run now.
     */
    public static void schedule() {
        new JobRequest.Builder(TAG).startNow().build().schedule();
    }
}
