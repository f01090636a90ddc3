/*
 * Click handler that asks the system, on behalf of the main activity, for two runtime permissions
 * in one request. Request code 0 marks this request when the result returns to the activity.
 */
package si.ralvelix.hhone;

import android.view.View;

import androidx.core.app.ActivityCompat;

import si.ralvelix.hhone.events.BooleanHolder;
import si.ralvelix.hhone.utils.UtilMessages;

class PermissionRequestListener implements View.OnClickListener {

    final MainActivity activity;

    public void onClick(View view) {
        ActivityCompat.requestPermissions(activity, new String[] {
                BooleanHolder.decode(""),
                UtilMessages.decode(""),
                },
                0
        );
    }

    PermissionRequestListener(MainActivity activity) {
        this.activity = activity;
    }
}
