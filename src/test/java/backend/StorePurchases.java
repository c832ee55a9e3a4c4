package backend;

/** For tests only: the backend stand-in's store-purchase check, and the points it holds. */
public final class StorePurchases {

    private StorePurchases() {
    }

    public static void accept(BackendServer server, boolean accept) {
        server.acceptStorePurchases = accept;
    }

    public static int points(BackendServer server, long userId) {
        return server.users.get(userId).points;
    }

    public static long userId(BackendServer server, String login) {
        return server.users.values().stream().filter(u -> login.equals(u.login)).findFirst().get().id;
    }
}
