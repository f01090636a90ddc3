package si.ralvelix.hhone;

import java.net.ServerSocket;

import org.junit.rules.ExternalResource;

import si.ralvelix.hhone.singleton.SessionManager;
import si.ralvelix.hhone.stubs.RoomHub;

/**
 * Runs the stand-in hub with stubs/rooms.txt on a free port of 127.0.0.1 for one test, and points
 * the app's hub port at it.
 */
public class HubRule extends ExternalResource {
    RoomHub hub;

    @Override
    protected void before() throws Throwable {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        hub = RoomHub.fromArgs(new String[] {String.valueOf(port), "stubs/rooms.txt"});
        hub.start();
        SessionManager.HUB_PORT = port;
    }

    @Override
    protected void after() {
        // the app's room session ends with its test: its timeout timer would end the next test's session
        SessionManager.getInstance().closeSession();
        hub.stop();
    }
}
