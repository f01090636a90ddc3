/*
 * Keeps a cached yes/no permission value for this app and toggles it whenever the system reports a
 * change to one watched app op for this package. The constructor supplies the starting value, and
 * getPermitted reads the current one.
 */
package si.ralvelix.hhone;

import android.app.AppOpsManager;
import android.os.Build;

import si.ralvelix.hhone.events.MultipresentationEvent;

class AppOpChangeListener implements AppOpsManager.OnOpChangedListener {
    final MainActivity activity;
    /**
     * Correct only while the initial value was right and each matching callback stands for a real
     * change, since the code toggles the value rather than asking the system again.
     */
    private boolean permitted;

    public AppOpChangeListener(MainActivity act, boolean perm) {
        activity = act;
        permitted = perm;
    }

    @Override
    public void onOpChanged(String op, String packageName) {
        // flip the cached state whenever the watched op changes for this package
        if (Build.VERSION.SDK_INT >= 26 && MultipresentationEvent.decrypt("").equals(op) && packageName.equals(activity.getPackageName())) {
            permitted = !permitted;
        }
    }

    public boolean getPermitted() {
        return permitted;
    }
}
