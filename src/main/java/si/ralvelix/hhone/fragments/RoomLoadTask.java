/*
 * Runs room discovery for a name off the UI thread. It then records the name on the host and, if
 * no rooms were found, a no-rooms message. Finally it hands back to the UI thread.
 */
package si.ralvelix.hhone.fragments;

import si.ralvelix.hhone.R;

class RoomLoadTask implements Runnable {
    final DiscoverFragmentHolder host;
    final String roomName;

    RoomLoadTask(DiscoverFragmentHolder holder, String roomName) {
        host = holder;
        this.roomName = roomName;
    }

    @Override
    public void run() {
        host.fragment.discovery.discoverRooms(roomName);
        // The room list is read under its lock so it cannot change between the size check and the
        // host writes.
        host.fragment.discovery.roomsLock.lock();
        try {
            host.fragment.host.roomName = roomName;
            if (host.fragment.discovery.rooms.size() == 0) {
                host.fragment.host.messageId = R.string.MOBILE_TEXT_NOROOMS;
            }
        } finally {
            host.fragment.discovery.roomsLock.unlock();
        }
        host.fragment.host.activity.runOnUiThread(new DiscoverPhaseResetTask(this));
    }
}
