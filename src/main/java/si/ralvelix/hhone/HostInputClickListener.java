/*
 * On the dialog's click, logs the typed host at error level, stores it as the input fragment's
 * host, and connects the activity to that stored value. The text is read from the field twice,
 * once for the log and once for storage.
 */
package si.ralvelix.hhone;

import android.content.DialogInterface;
import android.widget.EditText;

import si.ralvelix.hhone.events.EventText;

/**
 * Takes the host typed into the dialog and connects to it.
 */
class HostInputClickListener implements DialogInterface.OnClickListener {
    final TvActivity activity;
    final EditText hostInput;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TvActivity.logger.error(EventText.decode("") + hostInput.getText().toString());
        activity.inputFragment.host = hostInput.getText().toString();
        activity.connectTo(activity.inputFragment.host);
    }

    HostInputClickListener(final TvActivity activity, final EditText hostInput) {
        this.activity = activity;
        this.hostInput = hostInput;
    }
}
