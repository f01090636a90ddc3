/*
 * Checks the order in which FragmentRoomComparator, bound to a HubListFragment, puts six rooms,
 * using that fragment's state for the current room, the favourites and favoritesFirst. The rooms
 * are built from name and count pairs and sorted in place. The result is compared as one
 * space-separated string of names.
 */
package si.ralvelix.hhone.fragments;

import static org.junit.Assert.assertEquals;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import si.ralvelix.hhone.Fresh;
import si.ralvelix.hhone.utils.RoomInfo;

@RunWith(RobolectricTestRunner.class)
public class TvRoomOrderTest {
    static List<Pair<String, RoomInfo>> rooms(Object... nameAndParticipants) {
        List<Pair<String, RoomInfo>> rooms = new ArrayList<>();
        for (int i = 0; i < nameAndParticipants.length; i += 2) {
            RoomInfo room = new RoomInfo();
            room.id = room.name = (String) nameAndParticipants[i];
            room.participants = (Integer) nameAndParticipants[i + 1];
            rooms.add(new Pair<>("ws://hub#" + room.name, room));
        }
        return rooms;
    }

    /**
     * Sorts the caller's list in place, so a second call starts from the order the first call
     * left.
     */
    static String sorted(HubListFragment owner, List<Pair<String, RoomInfo>> rooms) {
        Collections.sort(rooms, new FragmentRoomComparator(owner));
        StringBuilder names = new StringBuilder();
        for (Pair<String, RoomInfo> room : rooms) {
            names.append(room.second.name).append(' ');
        }
        return names.toString().trim();
    }

    // FragmentRoomComparator: the empty room last joined first (with favoritesFirst), then the
    // favourites (by room key), then rooms with people, then by name
    @Test
    public void fragmentRoomComparatorOrder() throws Exception {
        Fresh.reset();
        HubListFragment owner = new HubListFragment();
        owner.state.currentRoomId = "Zulu";
        owner.state.lastSeenByName.put("ws://hub#Delta", new Date());
        owner.state.lastSeenByName.put("ws://hub#Yank", new Date());
        List<Pair<String, RoomInfo>> rooms = rooms("Bravo", 2, "Echo", 0, "Yank", 3, "Zulu", 0, "Alpha", 1, "Delta", 0);
        // Trace: Zulu is current and empty, so it comes first. The favourites follow, Yank ahead
        // of Delta. Then Alpha (1) and Bravo (2) by name, not by count, and last the empty Echo.
        assertEquals("Zulu Yank Delta Alpha Bravo Echo", sorted(owner, rooms));
        owner.state.favoritesFirst = false;
        // Zulu loses its first place and falls behind Echo among the empty rooms, since its name
        // sorts last.
        assertEquals("Yank Delta Alpha Bravo Echo Zulu", sorted(owner, rooms));
    }
}
