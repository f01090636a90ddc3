/*
 * A plain mutable holder with no behaviour of its own; SessionManager writes url, name, context,
 * reconnect, username, audioEnabled, title and presenters. Its strings start empty rather than
 * null.
 */
package si.ralvelix.hhone.singleton;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import si.ralvelix.hhone.utils.SessionInfo;

// The WAMP connection to the room (SessionManager.connection), reset by SessionStateListener.
public class SessionConnection {
    public String sessionId = "";
    public boolean connected;
    public Context context;
    public boolean ignoreDisconnect;
    public boolean reconnect;
    /**
     * Replaced as a whole, under SessionManager.presentersLock, with a copy of
     * state.operatorsByName rather than being edited.
     */
    public Map<String, SessionInfo> presenters = new HashMap<>();
    public int pendingCount;
    public boolean muted;
    public boolean active;
    public boolean videoAvailable;
    public boolean recording;
    public int sessionTimeout;
    public boolean audioEnabled;
    public int videoCount;
    public String username = "";
    public boolean started;
    public boolean paused;
    public String presenterId = "";
    public String selectedPresenter = "";
    public String token = "";
    public String host = "";
    public String url = "";
    public String presenterName = "";
    public String name = "";
    public String title = "";
    public long lastPing;
    public int retries;
    public String notes = "";
}
