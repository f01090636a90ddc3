/*
 * When the application process starts, creates the job manager and registers the auto-start job
 * creator, then runs the auto-start startup hook.
 */
package si.ralvelix.hhone;

import android.app.Application;

import com.evernote.android.job.JobManager;

import si.ralvelix.hhone.utils.AutoStartManagement;

public class HHApplication extends Application {
    @Override public void onCreate() {
        super.onCreate();
        JobManager.create(this).addJobCreator(new AutoStartManagement.AutoStartJobCreator());
        AutoStartManagement.onApplicationStart(this);

    }
}
