package api;

/**
 * What a Request reports, on the main thread: start, upload progress, the parsed response of an
 * HTTP 200 (which may still be an error envelope), an HTTP or transport failure (-1 when
 * cancelled, -2 for an I/O error), and the end of the call.
 */
public interface ApiCallback {

    void onStart(Request request);

    default void onProgress(Request request, int current, int total) {
    }

    void onResponse(Request request, Response response);

    void onHttpError(Request request, int code, String message);

    default void onCancel(Request request) {
    }

    default void onFinish(Request request) {
    }
}
