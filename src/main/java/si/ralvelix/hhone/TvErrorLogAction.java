/*
 * Rx error callback that logs just the throwable's message, which can be null, at warn level after
 * a fixed prefix.
 */
package si.ralvelix.hhone;

import rx.functions.Action1;

import si.ralvelix.hhone.events.EventNotices;

class TvErrorLogAction implements Action1<Throwable> {
    final TvActivity activity;

    @Override
    public void call(Throwable throwable) {
        TvActivity.logger.warn(EventNotices.decode("") + throwable.getMessage());
    }

    TvErrorLogAction(final TvActivity activity) {
        this.activity = activity;
    }
}
