/*
 * Rediscovers rooms for a given room name, records the name, and then resets discovery on the UI
 * thread.
 */
package si.ralvelix.hhone;

class TvRoomUpdateTask implements Runnable {
    final TvActivity activity;
    final String roomName;

    @Override
    public void run() {
        // Discovery runs before roomsLock is taken, so the lock only guards the later read of
        // rooms and the config writes.
        activity.appState.discoverRooms(roomName);
        activity.appState.roomsLock.lock();
        try {
            activity.appConfig.roomName = roomName;
            // When rooms were found, messageId is left as it was.
            if (activity.appState.rooms.size() == 0) {
                activity.appConfig.messageId = R.string.MOBILE_TEXT_NOROOMS;
            }
        } finally {
            activity.appState.roomsLock.unlock();
        }
        // Posts through the config's activity so the reset runs on the main thread.
        activity.appConfig.activity.runOnUiThread(new ResetDiscoverRunnable(this));
    }

    TvRoomUpdateTask(TvActivity act, String name) {
        activity = act;
        roomName = name;
    }
}
