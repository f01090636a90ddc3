/*
 * Broadcast receiver that logs one fixed debug line per broadcast, so the log shows only that a
 * broadcast arrived.
 */
package si.ralvelix.hhone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import si.ralvelix.hhone.events.EventText;

/**
 * A {@link BroadcastReceiver} that logs each broadcast it receives.
 */
class DebugReceiver extends BroadcastReceiver {
    final MainActivity activity;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The intent is not part of the message, so action and extras never reach the log.
        MainActivity.log.debug(EventText.decode(""));
    }

    DebugReceiver(final MainActivity activity) {
        this.activity = activity;
    }
}
