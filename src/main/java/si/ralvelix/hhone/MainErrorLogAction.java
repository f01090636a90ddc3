/*
 * Rx error callback that logs only the throwable's message, after a fixed prefix, at warn level;
 * no stack trace is written.
 */
package si.ralvelix.hhone;

import rx.functions.Action1;

import si.ralvelix.hhone.events.EventMessages;

class MainErrorLogAction implements rx.functions.Action1<Throwable> {
    final MainActivity activity;

    public void call(Throwable throwable) {
        MainActivity.log.warn(EventMessages.decode("") + throwable.getMessage());
    }

    MainErrorLogAction(MainActivity activity) {
        this.activity = activity;
    }
}
