/*
 * Rx error callback that logs the throwable itself after a fixed prefix at warn level, so its
 * toString supplies both class name and message.
 */
package si.ralvelix.hhone;

import rx.functions.Action1;

import si.ralvelix.hhone.events.EventLabels;

class TvErrorAction implements Action1<Throwable> {
    final TvActivity activity;

    @Override
    public void call(Throwable throwable) {
        TvActivity.logger.warn(EventLabels.decode("") + throwable);
    }

    TvErrorAction(final TvActivity argActivity) {
        activity = argActivity;
    }
}
