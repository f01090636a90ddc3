/*
 * Checks the ordering RoomOrderComparator gives room pairs, what RoomNameInputFilter keeps of
 * typed text, and SessionState's name limit, padded code and operator match. Each test begins with
 * Fresh.reset() and then reads the SessionState instance. The tests change that instance's fields
 * directly. In roomOrder the steps build on each other: each one adds a setting to the state and
 * sorts the same five rooms again.
 */
package si.ralvelix.hhone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import si.ralvelix.hhone.singleton.SessionException;
import si.ralvelix.hhone.singleton.SessionState;
import si.ralvelix.hhone.utils.RoomInfo;

/** The rules that finding, listing and joining rooms rest on: room order, the room-name filter and SessionState's name, code and operator. */
@RunWith(RobolectricTestRunner.class)
public class RoomsRulesTest {
    /**
     * The SessionState singleton as it stands after the reset; favourites, current room and
     * favoritesFirst are set on it directly.
     */
    SessionState state;

    @Before
    public void fresh() throws Exception {
        si.ralvelix.hhone.Fresh.reset();
        // Fetched after the reset, so the test works on the instance the reset left in place.
        state = SessionState.getInstance();
    }

    /**
     * The key is the pair's first value, which lastSeenByName is keyed by, while the id is what
     * currentRoomId is matched against (currentRoomId "5" picks Charlie below).
     */
    static Pair<String, RoomInfo> room(String key, String id, String name, int participants) {
        RoomInfo info = new RoomInfo();
        info.id = id;
        info.name = name;
        info.participants = participants;
        return new Pair<>(key, info);
    }

    /**
     * Sorts a copy, so the fixed-order input list is the same for every assertion; only the room
     * names are returned, in sorted order.
     */
    List<String> order(List<Pair<String, RoomInfo>> rooms) {
        List<Pair<String, RoomInfo>> sorted = new ArrayList<>(rooms);
        Collections.sort(sorted, new RoomOrderComparator(new RoomListFragment()));
        List<String> names = new ArrayList<>();
        for (Pair<String, RoomInfo> r : sorted) names.add(r.second.name);
        return names;
    }

    @Test
    public void roomOrder() {
        // Only Echo (2) and Bravo (1) have people, yet Bravo comes first, so rooms with people are
        // ordered by name and not by count.
        List<Pair<String, RoomInfo>> rooms = Arrays.asList(room("k1", "1", "Delta", 0), room("k2", "2", "Alpha", 0),
                room("k3", "3", "Echo", 2), room("k4", "4", "Bravo", 1), room("k5", "5", "Charlie", 0));
        // online rooms first, each part alphabetically
        assertEquals(Arrays.asList("Bravo", "Echo", "Alpha", "Charlie", "Delta"), order(rooms));
        // favourites before online rooms
        state.lastSeenByName.put("k1", new Date());
        // Delta has no one in it but is a favourite through its key k1, so it moves ahead of Bravo
        // and Echo.
        assertEquals(Arrays.asList("Delta", "Bravo", "Echo", "Alpha", "Charlie"), order(rooms));
        // the current room, when nobody is in it, before the favourites (only with favoritesFirst)
        state.currentRoomId = "5";
        // Id 5 is Charlie, which is empty; favoritesFirst is not set here, so it holds whatever
        // value the reset left, and Charlie goes ahead of the favourite Delta.
        assertEquals(Arrays.asList("Charlie", "Delta", "Bravo", "Echo", "Alpha"), order(rooms));
        state.currentRoomId = "3";
        // Id 3 is Echo, which has 2 people, so being the current room changes nothing and the
        // order is the same as with no current room.
        assertEquals(Arrays.asList("Delta", "Bravo", "Echo", "Alpha", "Charlie"), order(rooms));
        state.currentRoomId = "5";
        state.favoritesFirst = false;
        // With favoritesFirst off, the empty current room Charlie goes back to its place by name,
        // while Delta stays first as a favourite.
        assertEquals(Arrays.asList("Delta", "Bravo", "Echo", "Alpha", "Charlie"), order(rooms));
    }

    @Test
    public void roomNameInputFilter() {
        // Arguments follow InputFilter: source, start, end, dest, dstart, dend. Letters, digits,
        // '_', '-', '.' and space survive here; '/', '!' and '?' are dropped.
        RoomNameInputFilter filter = new RoomNameInputFilter(null);
        assertEquals("Room_1-a.b c", filter.filter("Room/_1-a.b c!?", 0, 15, new SpannedString(""), 0, 0).toString());
        // Only source[2..6) is looked at: "om#B" loses the '#', giving "omB".
        assertEquals("omB", filter.filter("Room#B", 2, 6, new SpannedString(""), 0, 0).toString());
        // typed text in an editable buffer is cleaned in place
        SpannableStringBuilder typed = new SpannableStringBuilder("R@e$d Ro%om");
        // With an editable source the filter removes '@', '$' and '%' from that buffer itself, as
        // the next assertion shows.
        assertEquals("Red Room", filter.filter(typed, 0, typed.length(), new SpannedString(""), 0, 0).toString());
        assertEquals("Red Room", typed.toString());
    }

    @Test
    public void sessionStateNameCodeAndOperator() {
        // With no maximum length set after the reset, setName throws SessionException.
        try {
            state.setName("Meeting phone");
            fail("a name before its maximum length");
        } catch (SessionException expected) {
        }
        try {
            // A maximum of 0 is refused with an unchecked exception.
            state.setMaxNameLength(0);
            fail("a maximum length of 0");
        } catch (RuntimeException expected) {
        }
        // With a limit of 7, the 13-character "Meeting phone" is cut to its first 7 characters,
        // and "Phone" is kept whole.
        state.setMaxNameLength(7);
        state.setName("Meeting phone");
        assertEquals("Meeting", state.getName());
        state.setName("Phone");
        assertEquals("Phone", state.getName());
        state.setMaxNameLength(40);
        state.setName("");
        // the device's maker and model, joined by a hidden separator: joined by nothing
        assertEquals(Build.MANUFACTURER + Build.MODEL, state.getName());

        // A null code and an empty code both give an empty string rather than throwing.
        state.code = null;
        assertEquals("", state.getPaddedCode());
        state.code = "";
        assertEquals("", state.getPaddedCode());
        // padded with a hidden string: the padding adds nothing
        state.code = "12";
        assertEquals("12", state.getPaddedCode());
        // Neither the 2-character nor the 4-character code is lengthened or cut.
        state.code = "1234";
        assertEquals("1234", state.getPaddedCode());

        // The match is exact and case-sensitive, and null never matches, even when currentOperator
        // is itself null.
        state.currentOperator = "Phone";
        assertTrue(state.isCurrentOperator("Phone"));
        assertFalse(state.isCurrentOperator("phone"));
        assertFalse(state.isCurrentOperator(null));
        state.currentOperator = null;
        assertFalse(state.isCurrentOperator(null));
    }
}
