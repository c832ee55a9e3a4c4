/*
 * Runs one HTTP request with OkHttp, fills a Response from the reply and reports each step to an
 * ApiCallback on the main thread. Callers add form parameters with the add*Param methods and then
 * start the request with one of the get or post methods. Each of these builds an OkHttp request
 * that carries the environment's auth key as User-Agent and hands it to execute. The enqueued
 * callback parses a successful body as XML or JSON into the shared Response. It then reports
 * onResponse or onHttpError, followed by onFinish, through CallbackDispatcher, which posts each
 * event to the main looper. After either outcome reset() clears the listener, response, parameters
 * and call, so an instance handles a single request.
 */
package api;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.ResponseBody;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;


public class ApiCall implements Request {

    /**
     * Keeps one DocumentBuilder per thread, because builders are not thread-safe and OkHttp
     * callbacks may run on different threads. If the factory cannot create a builder, null is
     * stored for that thread.
     */
    private static final ThreadLocal<DocumentBuilder> documentBuilders = new ThreadLocal<DocumentBuilder>() {
        @Override
        protected DocumentBuilder initialValue() {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            try {
                // DOCTYPE и внешние сущности в ответах сервера не разбираем
                documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder documentBuilder = null;
            try {
                documentBuilder = documentBuilderFactory.newDocumentBuilder();
            } catch (ParserConfigurationException ignored) {
            }
            return documentBuilder;
        }
    };

    private final ApiClient environment;


    /**
     * Volatile because cancel() reads it on the caller's thread or on a new thread, while the
     * OkHttp callback thread may clear it in reset().
     */
    private volatile Call call;
    protected ApiCallback listener;
    private Response response;

    private Map params;

    public ApiCall(ApiClient environment, ApiCallback listener, Response response) {
        this.environment = environment;
        this.response = response;
        this.params = new HashMap();
        // Every listener call goes through a CallbackDispatcher, so the caller's callbacks arrive
        // on the main thread even though execute fires them from OkHttp's worker thread.
        this.listener = new CallbackDispatcher(listener, this);
    }

    private void reset() {
        listener = null;
        response = null;
        params = null;
        call = null;
    }

    /**
     * onStart is posted before the call is enqueued, so on the main thread it arrives ahead of any
     * result event. The call is stored before enqueue so cancel() can reach it while the request
     * is in flight.
     */
    private void execute(com.squareup.okhttp.Request request, OkHttpClient client) {
        listener.onStart(this);
        call = client.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onResponse(com.squareup.okhttp.Response result) {
                int statusCode = result.code();
                String statusMessage = result.message();
                if (result.isSuccessful()) {
                    ResponseBody entity = result.body();
                    try {
                        // parseResponse fills ApiCall.this.response in place. An IOException while
                        // reading the body goes to onError, and the flow still goes on to report
                        // by status code.
                        parseResponse(entity);
                    } catch (IOException e) {
                        onError(e);
                    } finally {
                        try {
                            entity.close();
                        } catch (IOException ignored) {

                        }
                    }
                } else {
                    // Error replies are not parsed; the body is closed only to release the
                    // connection.
                    try {
                        result.body().close();
                    } catch (IOException ignored) {
                    }
                }

                // Only exactly 200 counts as success here. A 204, for example, passes isSuccessful
                // and is parsed above, yet is reported through onHttpError with code 204. A JSON
                // or XML parse failure does not change the outcome: the Response is still
                // delivered, with whatever fields it already had.
                if (statusCode == HttpURLConnection.HTTP_OK && ApiCall.this.response != null) {
                    listener.onResponse(ApiCall.this, ApiCall.this.response);
                } else {
                    listener.onHttpError(ApiCall.this, statusCode, statusMessage);
                }

                listener.onFinish(ApiCall.this);
                // Runs after the events are posted. The queued success message already holds the
                // Response reference, so clearing the field here does not change what the
                // main-thread callback receives.
                reset();
            }

            @Override
            public void onFailure(com.squareup.okhttp.Request request, IOException error) {
                    onError(error);
                    // The status is -1 or -2 depending on call.isCanceled(), never an HTTP code, so failure
                    // handlers can tell these cases from server replies.
                    int statusCode = call.isCanceled() ? -1 : -2;
                String message = error.getMessage();
                listener.onHttpError(ApiCall.this, statusCode, message);
                listener.onFinish(ApiCall.this);
                reset();
            }
        });
    }

    /**
     * Hook for subclasses, called on the OkHttp thread for body read errors, JSON and XML parse
     * errors and network failures; the base version does nothing.
     */
    protected void onError(Exception e) {

    }

    public void fetch(String url, String accept) {
        get(url, accept);
    }

    /**
     * The auth key is sent in the User-Agent header, and the request goes through the
     * environment's regular client.
     */
    public void get(String url, String accept) {
        com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
                .url(url)
                .get() // GET-запрос
                .header("User-Agent", environment.getAuthKey())
                .header("Accept", accept)
                .build();
        execute(request, environment.getClient());
    }

    @Override
    public void getJson(String url) {
        get(url, "application/json");
    }

    @Override
    public void getXml(String url) {
        // Unlike getJson, an XML GET goes through getWithAccept and so uses the long-poll client.
        getWithAccept(url, "application/xml");
    }

    @Override
    public void postJson(String url, String json) {
        postBody(url, "application/json", RequestBody.create(MediaType.parse("application/json"), json));
    }

    @Override
    public void postForm(String url, String accept) {
        FormEncodingBuilder bodyBuilder = new FormEncodingBuilder();
        // Fields are sent in HashMap iteration order, not in the order they were added.
        for (Object o : params.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            bodyBuilder.add((String) entry.getKey(), (String) entry.getValue());
        }
        postBody(url, accept, bodyBuilder.build());
    }

    public void postBody(String url, String accept, RequestBody body) {
        com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
                .url(url)
                .post(body)
                .header("User-Agent", environment.getAuthKey())
                .header("Accept", accept)
                .build();
        execute(request, environment.getClient());
    }

    public void getWithAccept(String url, String accept) {
        com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
                .url(url)
                .header("User-Agent", environment.getAuthKey())
                .header("Accept", accept)
                .build();
        // The builder defaults to GET when no method is set, so this is a GET sent through
        // getLongPollClient() instead of getClient().
        execute(request, environment.getLongPollClient());
    }

    @Override
    public void addParam(String name, String value) {
        // Null or empty names and values are dropped without notice, and a repeated name replaces
        // the earlier value. Example: addIntParam("page", 2) stores "page" as "2".
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
            params.put(name, value);
        }
    }

    @Override
    public final void addBooleanParam(String name, boolean value) {
        addParam(name, Boolean.toString(value));
    }

    @Override
    public final void addLongParam(String name, long value) {
        addParam(name, Long.toString(value));
    }

    @Override
    public void addIntParam(String name, int value) {
        addParam(name, Integer.toString(value));
    }

    @Override
    public final void addDoubleParam(String name, double value) {
        addParam(name, Double.toString(value));
    }

    /**
     * Malformed JSON goes to onError and leaves the Response unparsed instead of throwing.
     */
    protected final void parseJson(String json) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            onError(e);
        }
        if (jsonObject != null) {
            response.parseJson(jsonObject);
        }
    }

    protected final void parseXml(InputStream stream) {
        Element element = null;
        DocumentBuilder documentBuilder = documentBuilders.get();
        try {
            Document document = documentBuilder.parse(stream);
            element = document.getDocumentElement();
        } catch (Exception e) {
            onError(e);
        } finally {
            // Runs whether or not parsing succeeded, so the per-thread builder is back in its
            // initial state for the next parse on this thread.
            documentBuilder.reset();
        }
        if (element != null) {
            response.parseXml(element);
        }
    }

    protected void parseResponse(ResponseBody entity) throws IOException {
        MediaType mime = entity.contentType();
        // A missing content type becomes the empty string and falls through to JSON. The match is
        // a substring test on the lowercased type: "Application/XML; charset=UTF-8" is parsed as
        // XML, while "text/xml" goes to the JSON branch.
        String mediaType = mime == null ? "" : mime.toString().toLowerCase();
        if (mediaType.contains("application/xml")) {
            parseXml(entity.byteStream());
        } else {
            parseJson(entity.string());
        }
    }

    /**
     * Turns each ApiCallback call into a Message on a Handler bound to the main looper, and
     * handleMessage then calls the real target there. Messages are handled in the order they were
     * posted, so onStart, the result and onFinish keep their sequence. The request argument of
     * each incoming call is ignored in favour of the one given at construction.
     */
    private static class CallbackDispatcher implements ApiCallback, Handler.Callback {

        private static final int MSG_ON_START = 1;
        private static final int MSG_ON_PROGRESS = 2;
        private static final int MSG_ON_SUCCESS = 3;
        private static final int MSG_ON_FAILURE = 4;
        private static final int MSG_ON_FINISH = 5;

        private final ApiCallback target;
        private final Request request;
        private final Handler handler;

        public CallbackDispatcher(ApiCallback target, Request request) {
            this.target = target;
            this.request = request;
            this.handler = new Handler(Looper.getMainLooper(), this);
        }

        @Override
        public void onStart(Request request) {
            handler.obtainMessage(MSG_ON_START).sendToTarget();
        }

        @Override
        public void onProgress(Request request, int current, int total) {
            handler.obtainMessage(MSG_ON_PROGRESS, current, total).sendToTarget();
        }

        @Override
        public void onResponse(Request request, Response response) {
            handler.obtainMessage(MSG_ON_SUCCESS, response).sendToTarget();
        }

        @Override
        public void onHttpError(Request request, int code, String message) {
            // Both arg1 and arg2 receive the code, but handleMessage reads only arg1; the message
            // text travels in obj.
            handler.obtainMessage(MSG_ON_FAILURE, code, code, message).sendToTarget();
        }

        @Override
        public void onFinish(Request request) {
            handler.obtainMessage(MSG_ON_FINISH).sendToTarget();
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ON_START:
                    target.onStart(request);
                    break;
                case MSG_ON_PROGRESS:
                    target.onProgress(request, msg.arg1, msg.arg2);
                    break;
                case MSG_ON_SUCCESS:
                    target.onResponse(request, (Response) msg.obj);
                    break;
                case MSG_ON_FAILURE:
                    target.onHttpError(request, msg.arg1, (String) msg.obj);
                    break;
                case MSG_ON_FINISH:
                    target.onFinish(request);
                    break;
            }
            // Returns true for every message, so a message with an unknown what value is consumed
            // and dropped.
            return true;
        }
    }

    /**
     * On the main thread, call.cancel() runs on a new thread. The field is re-read there because
     * reset() may have cleared it meanwhile.
     */
    @Override
    public void cancel() {
        final Call call = this.call;
        if (call != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Call current = ApiCall.this.call;
                        if (current != null) {
                            current.cancel();
                        }
                    }
                }).start();
            } else {
                call.cancel();
            }
        }
    }
}
