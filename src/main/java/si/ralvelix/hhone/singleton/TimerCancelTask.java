/*
 * TimerTask that shuts down the management's timer. It purges and cancels the timer, logging any
 * exception instead of propagating it. It then calls onTimerCancelled and finally sets the shared
 * flag, which is set even when cancelling threw.
 */
package si.ralvelix.hhone.singleton;

import java.util.TimerTask;

import si.ralvelix.hhone.BuildConfig;
import si.ralvelix.hhone.events.StringHolder;

class TimerCancelTask extends TimerTask {
    final GStreamerManagement manager;
    final boolean[] flag;

    @Override
    public void run() {
        GStreamerManagement.logger.info(StringHolder.decode(""));
        try {
            manager.timer.purge();
            manager.timer.cancel();
        } catch (Exception ex) {
            GStreamerManagement.logger.warn(BuildConfig.decode(""), ex);
        }
        manager.onTimerCancelled();
        flag[0] = true;
    }

    TimerCancelTask(GStreamerManagement gStreamerManagement, boolean[] successFlag) {
        this.manager = gStreamerManagement;
        this.flag = successFlag;
    }
}
