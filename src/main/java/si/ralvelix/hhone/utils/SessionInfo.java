package si.ralvelix.hhone.utils;

// A presenter in the room, as the hub's "room.presenters" lists it (value of SessionState.operatorsByName).
public class SessionInfo {
    public String label = "";
    public String address = "";
    public int port;
    public boolean enabled;
    public boolean secure;

    public static String decode(String string) {
        return string;
    }
}
