package si.ralvelix.hhone.fragments;

import android.util.Pair;

import java.util.Comparator;
import java.util.Date;
import java.util.Map;

import si.ralvelix.hhone.utils.RoomInfo;
import si.ralvelix.hhone.utils.ViewNode;

/**
 * Compares two room participants by:
 * - pinness;
 * - favorite status;
 * - availability;
 * - alphabetical order.
 */
class RoomOrderComparator implements Comparator<Pair<String, RoomInfo>> {
    /**
     * Reference to owning fragment.
     */
    final RoomListFragment owner;

    /**
     * Constructor.
     *
     * @param owner Owning fragment.
     */
    RoomOrderComparator(final RoomListFragment owner) {
        this.owner = owner;
    }

    /**
     * Compares room participants by custom logic.
     *
     * @param lhs Left hand operand.
     * @param rhs Right hand operand.
     * @return < 0, == 0, > 0 depending on result.
     */
    @Override
    public int compare(Pair<String, RoomInfo> lhs, Pair<String, RoomInfo> rhs) {
        boolean lhsOffline = (lhs.second.participants == 0);
        boolean rhsOffline = (rhs.second.participants == 0);

        //pinned room comes first when favorites are put before other online rooms
        boolean lhsPinned = lhs.second.participants == 0 &&
                lhs.second.id.equals(owner.state.currentRoomId) &&
                owner.state.favoritesFirst;
        boolean rhsPinned = rhs.second.participants == 0 &&
                rhs.second.id.equals(owner.state.currentRoomId) &&
                owner.state.favoritesFirst;

        String lhsName = lhs.second.name;
        String rhsName = rhs.second.name;

        //look up favorite status under the favorites lock
        boolean lhsFav = false;
        boolean rhsFav = false;
        Map<String, Date> favorites = null;
        owner.state.favoritesLock.lock();
        try {
            favorites = owner.state.lastSeenByName;
            lhsFav = favorites.containsKey(lhs.first);
            rhsFav = favorites.containsKey(rhs.first);
        } catch (Exception ex) {
            RoomListFragment.log.error(
                    String.format(RoomInfo.decrypt(""), RoomListFragment.ROOM_LABEL), ex);
        }
        finally {
            owner.state.favoritesLock.unlock();
        }
        //favorites unavailable, treat both as equal
        if (favorites == null) {
            RoomListFragment.log.warn(
                    String.format(
                            ViewNode.decrypt(""), RoomListFragment.ROOM_LABEL,
                            lhs.first, rhs.first));
            return 0;
        }

        //pins first
        if (lhsPinned ^ rhsPinned) {
            return (lhsPinned)? -1 : 1;
        }

        //favorites second
        if (lhsFav ^ rhsFav) {
            return (lhsFav)? -1 : 1;
        }

        //online rooms third
        if (lhsOffline ^ rhsOffline) {
            return (lhsOffline)? 1 : -1;
        }

        //alphabetical order last
        return lhsName.compareTo(rhsName);
    }
}
