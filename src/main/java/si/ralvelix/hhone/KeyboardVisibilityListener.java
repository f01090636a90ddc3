/*
 * Reacts to the soft keyboard opening or closing on the main screen. It logs the event, drops the
 * discover-by-IP phase back to NONE when the user was in the input phase with no search results,
 * and then refreshes the search fragment.
 */
package si.ralvelix.hhone;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import si.ralvelix.hhone.events.ByteStringDecoder;
import si.ralvelix.hhone.events.MultipresentationEvent;
import si.ralvelix.hhone.utils.AppConstants;

class KeyboardVisibilityListener implements KeyboardVisibilityEventListener {
    final MainActivity activity;

    @Override
    public void onVisibilityChanged(boolean isOpen) {
        MainActivity.log.info(MultipresentationEvent.decrypt("") + isOpen + ByteStringDecoder.decrypt("") + activity.appState.discoverPhase + MultipresentationEvent.decrypt("") + activity.searchFragment.getCount());
        // This check runs on both open and close. Example: phase INPUT with a count of 0 becomes
        // NONE, while phase INPUT with a count of 2 stays INPUT.
        if (activity.appState.discoverPhase.equals(AppConstants.DiscoverByIPPhase.INPUT) && activity.searchFragment.getCount() == 0) {
            activity.appState.discoverPhase = AppConstants.DiscoverByIPPhase.NONE;
        }
        // The refresh runs on every visibility change, so the fragment redraws even when the phase
        // is unchanged.
        activity.searchFragment.refresh();
    }

    KeyboardVisibilityListener(MainActivity act) {
        activity = act;
    }
}
