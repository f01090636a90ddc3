package si.ralvelix.hhone;

import rx.functions.Action1;

import si.ralvelix.hhone.events.EventMessages;

class MainErrorLogAction implements rx.functions.Action1<Throwable> {
    final MainActivity activity;

    public void call(Throwable ret) {
        MainActivity.log.warn(EventMessages.decode("") + ret.getMessage());
    }

    MainErrorLogAction(MainActivity activity) {
        this.activity = activity;
    }
}
