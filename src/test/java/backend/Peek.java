package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the backend stand-in holds, for the app's tests to see what reached it.
 */
public final class Peek {

    private Peek() {
    }

    /** The push id the user's last session sent, or null. */
    public static String pushId(BackendServer server, String login) {
        synchronized (server) {
            return server.users.values().stream().filter(u -> login.equals(u.login)).findFirst().get().pushId;
        }
    }

    /** The devices registered so far, each with the fields it was registered with. */
    public static List<Map<String, String>> devices(BackendServer server) {
        synchronized (server) {
            return new ArrayList<>(server.devices.values());
        }
    }

    /** The dialogs the user's app has not confirmed yet. */
    public static int dialogs(BackendServer server, String login) {
        synchronized (server) {
            return server.users.values().stream().filter(u -> login.equals(u.login)).findFirst().get().dialogs.size();
        }
    }
}
