/*
 * Hands a hub name or address to discoverRooms, which blocks for the hub's replies; connect()
 * starts it on a fresh Thread.
 */
package si.ralvelix.hhone.singleton;

// Runs SessionManager.discoverRooms off the main thread.
class RoomDiscoveryTask implements Runnable {
    final SessionManager manager;
    final String hubName;

    RoomDiscoveryTask(SessionManager sessionManager, String hub) {
        manager = sessionManager;
        hubName = hub;
    }

    @Override
    public void run() {
        manager.discoverRooms(hubName);
    }
}
