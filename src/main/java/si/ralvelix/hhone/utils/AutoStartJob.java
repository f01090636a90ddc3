package si.ralvelix.hhone.utils;

import android.content.Context;
import android.content.Intent;

import com.evernote.android.job.Job;

import si.ralvelix.hhone.MainActivity;
import si.ralvelix.hhone.singleton.SessionState;

/**
 * The boot job: starts MainActivity when launch on boot is on and the app is not shown yet.
 */
public class AutoStartJob extends Job {
    @Override
    protected Result onRunJob(Params params) {
        Context context = getContext();
        if (!AutoStartManagement.isEnabled(context) || SessionState.getInstance().activity != null) {
            return Result.SUCCESS;
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return Result.SUCCESS;
    }
}
