/*
 * Hands a DiscoverPhaseRunnable to the UI thread through the activity held in the app config, so
 * discovery restarts there.
 */
package si.ralvelix.hhone;

class TvPhaseRunnable implements Runnable {
    @Override
    public void run() {

        activity.appConfig.activity.runOnUiThread(new DiscoverPhaseRunnable(this));

    }

    TvPhaseRunnable(TvActivity activity) {
        this.activity = activity;
    }

    final TvActivity activity;
}
