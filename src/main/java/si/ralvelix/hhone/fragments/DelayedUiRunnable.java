/*
 * Waits one second, then schedules a state reset on the keyboard fragment's UI thread. If the
 * fragment is no longer attached to an activity, it only logs a warning.
 */
package si.ralvelix.hhone.fragments;

import androidx.fragment.app.FragmentActivity;

import si.ralvelix.hhone.events.BooleanHolder;
import si.ralvelix.hhone.events.IntHolder;

class DelayedUiRunnable implements Runnable {
	final KeyboardFragment owner;
	@Override
	public void run() {
		try {
			// An interrupt is only logged, and the code still goes on to the reset.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			KeyboardFragment.log.error(IntHolder.decrypt(""), e);
		}
		// The activity is read after the sleep, because the fragment may have been detached in the
		// meantime.
		final FragmentActivity activity=owner.getActivity();
		if (activity == null) {
			KeyboardFragment.log.warn(BooleanHolder.decrypt(""));
			return;
		}
		activity.runOnUiThread(new ResetStateRunnable(this));
	}
	DelayedUiRunnable(KeyboardFragment owner) {
		this.owner=owner;
	}
}
