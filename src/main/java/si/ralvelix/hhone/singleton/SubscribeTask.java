/*
 * Runnable that records activity and then publishes. It first stamps manager.lastActivityMillis
 * under timeLock, which keeps SessionTimeoutTask's staleness check from firing; because the stamp
 * comes first, a failing publish still counts as activity. It then publishes on the session's
 * WampClient and observes the result on state.scheduler, with TickLogger handling success and
 * PresentationErrorAction handling failure.
 */
package si.ralvelix.hhone.singleton;

import java.util.Calendar;

import si.ralvelix.hhone.events.KeyStringDecoder;

class SubscribeTask implements Runnable {
    final PubSubEventHandler owner;

    @Override
    public void run() {
        owner.manager.timeLock.lock();
        Calendar calendar = Calendar.getInstance();
        owner.manager.lastActivityMillis = calendar.getTimeInMillis();
        owner.manager.timeLock.unlock();

        owner.manager.state.wampClient.publish(KeyStringDecoder.decode(""))
                .observeOn(owner.manager.state.scheduler)
                .subscribe(new TickLogger(this), new PresentationErrorAction(this));
    }

    SubscribeTask(PubSubEventHandler eventHandler) {
        this.owner = eventHandler;
    }
}
