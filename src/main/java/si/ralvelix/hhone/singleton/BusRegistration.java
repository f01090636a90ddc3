package si.ralvelix.hhone.singleton;

import si.ralvelix.hhone.events.EventBus;

// Registers SessionManager on the bus from the main thread (otto's Bus checks the thread).
class BusRegistration implements Runnable {
    final SessionManager manager;

    BusRegistration(SessionManager sessionManager) {
        manager = sessionManager;
    }

    @Override
    public void run() {
        EventBus.getBus().register(manager);
    }
}
