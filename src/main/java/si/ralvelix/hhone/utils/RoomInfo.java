package si.ralvelix.hhone.utils;

// A room of a hub, as the hub's "hub.rooms" lists it (value of SessionManager.rooms).
public class RoomInfo {
    public String id = "";
    public String code = "";
    public String name = "";
    public String realm = "";
    public int participants;
    public boolean passcode;
    public String welcome = "";

    public static String decrypt(String string) {
        return string;
    }
}
