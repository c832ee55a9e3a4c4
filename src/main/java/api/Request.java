package api;

/**
 * One call to the server: its params, then one of the execute forms. ApiCall is the working
 * implementation that ApiClient creates.
 */
public interface Request {

    void addParam(String name, String value);

    void addIntParam(String name, int value);

    void addLongParam(String name, long value);

    void addBooleanParam(String name, boolean value);

    void addDoubleParam(String name, double value);

    void postForm(String url, String accept);

    void postJson(String url, String json);

    void getJson(String url);

    void getXml(String url);

    void cancel();

    default void requestXml(String url) {
        getXml(url);
    }

    default void postParams(String url) {
        postForm(url, "application/json");
    }

    default void execute(String url) {
        postForm(url, "application/json");
    }

    default void executeWithAccept(String url, String accept) {
        postForm(url, accept);
    }

    default void executeJson(String url, String json) {
        postJson(url, json);
    }

    default void executeLongPoll(String url) {
        getXml(url);
    }
}
