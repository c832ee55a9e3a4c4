package api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import w8.z_2;

/**
 * One request with its own params, response object and call. reset() clears them after completion,
 * so an instance serves a single call.
 */
public class ApiRequest3 implements Request {

    /**
     * DocumentBuilder is not thread-safe, so each thread gets its own. parseXml resets it after
     * every parse so it can be reused.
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
            // Stays null if the factory cannot build a parser. parseXml then fails on first use on
            // that thread.
            DocumentBuilder documentBuilder = null;
            try {
                documentBuilder = documentBuilderFactory.newDocumentBuilder();
            } catch (ParserConfigurationException ignored) {
            }
            return documentBuilder;
        }
    };

    private final ApiClient environment;


    private volatile w8.d_2 call;
    private ApiCallback listener;
    private Response response;

    private Map params;

    public ApiRequest3(ApiClient environment, ApiCallback listener, Response response) {
        this.environment = environment;
        this.response = response;
        this.params = new HashMap();
        this.listener = new CallbackDispatcher(listener, this);
    }

    /**
     * Drops references after completion. Messages already posted to the main thread keep their own
     * Response reference, so the listener still receives it.
     */
    private void reset() {
        listener = null;
        response = null;
        params = null;
        call = null;
    }

    /**
     * The listener here is the CallbackDispatcher, so every callback below is posted to the main
     * thread rather than run on the network thread.
     */
    private void execute(w8.w_2 request, w8.u_2 client) {
        listener.onStart(this);
        call = client.G(request);
        call.e(new w8.e_2() {

            @Override
            public void a(w8.y_2 result) {
                int statusCode = result.n();
                String statusMessage = result.t();
                if (result.s()) {
                    z_2 entity = result.k();
                    try {
                        // The body is parsed into response before success or failure is reported.
                        // Parse errors go only to onError, and the outcome still depends on the
                        // status code.
                        parseResponse(entity);
                    } catch (IOException e) {
                        onError(e);
                    } finally {
                        try {
                            entity.close();
                        } catch (IOException ignored) {

                        }
                    }
                }

                // Success requires status 200 and a response that has not been cleared by reset().
                if (statusCode == 200 && ApiRequest3.this.response != null) {
                    listener.onSuccess(ApiRequest3.this, ApiRequest3.this.response);
                } else {
                    listener.onFailure(ApiRequest3.this, statusCode, statusMessage);
                }

                listener.onFinish(ApiRequest3.this);
                reset();
            }

            @Override
            public void b(w8.w_2 request, IOException error) {
                    onError(error);
                    // The status is -1 or -2 depending on call.j(), never an HTTP code, so failure
                    // handlers can tell these cases from server replies.
                    int statusCode = call.j() ? -1 : -2;
                String message = error.getMessage();
                listener.onFailure(ApiRequest3.this, statusCode, message);
                reset();
            }
        });
    }

    /**
     * Hook for subclasses. It receives parse and transport errors and does nothing by default.
     */
    protected void onError(Exception e) {

    }

    public void fetch(String url, String accept) {
        get(url, accept);
    }

    public void get(String url, String accept) {
        w8.w_2 request = new w8.w_2.b_2()
                .m(url)
                .h() // GET-запрос
                .i("User-Agent", environment.getAuthKey())
                .i("Accept", accept)
                .g();
        execute(request, environment.getClient());
    }

    @Override
    public void getJson(String url) {
        postForm(url, "application/json");
    }

    @Override
    public void getXml(String url) {
        getWithAccept(url, "application/xml");
    }

    @Override
    public void postJson(String url, String json) {
        // The JSON string is sent as the raw body with an application/json content type; params
        // are not used.
        postBody(url, "application/json", w8.x_2.c(w8.t_2.c("application/json"), json));
    }

    @Override
    public void postForm(String url, String accept) {
        // Every param value was stored as a String by addParam, so the casts below hold.
        w8.o_2 bodyBuilder = new w8.o_2();
        for (Object o : params.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            bodyBuilder.a((String) entry.getKey(), (String) entry.getValue());
        }
        postBody(url, accept, bodyBuilder.b());
    }

    public void postBody(String url, String accept, w8.x_2 body) {
        w8.w_2 request = new w8.w_2.b_2()
                .m(url)
                .k(body)
                .i("User-Agent", environment.getAuthKey())
                .i("Accept", accept)
                .g();
        execute(request, environment.getClient());
    }

    public void getWithAccept(String url, String accept) {
        w8.w_2 request = new w8.w_2.b_2()
                .m(url)
                .i("User-Agent", environment.getAuthKey())
                .i("Accept", accept)
                .g();
        // Uses the long-poll client, not the regular one.
        execute(request, environment.getLongPollClient());
    }

    @Override
    public void addParam(String name, String value) {
        // An empty or null name or value is silently dropped. A repeated name overwrites the
        // earlier value.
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
        // Double.toString formats with Java rules, e.g. 1.0 gives "1.0" and 1e10 gives "1.0E10".
        addParam(name, Double.toString(value));
    }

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
            documentBuilder.reset();
        }
        if (element != null) {
            response.parseXml(element);
        }
    }

    /**
     * The media type is matched as a lowercase substring, so "application/xml; charset=utf-8"
     * counts as XML. A missing or any other type is parsed as JSON.
     */
    protected void parseResponse(z_2 entity) throws IOException {
        w8.t_2 mime = entity.k();
        String mediaType = mime == null ? "" : mime.toString().toLowerCase();
        if (mediaType.contains("application/xml")) {
            parseXml(entity.e());
        } else {
            parseJson(entity.m());
        }
    }

    /**
     * Forwards callbacks to the target on the main looper. The target therefore always runs on the
     * main thread, in posting order.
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
        public void onSuccess(Request request, Response response) {
            handler.obtainMessage(MSG_ON_SUCCESS, response).sendToTarget();
        }

        @Override
        public void onFailure(Request request, int code, String message) {
            // The code travels in arg1 (and arg2) and the message in obj; handleMessage reads
            // arg1.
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
                    target.onSuccess(request, (Response) msg.obj);
                    break;
                case MSG_ON_FAILURE:
                    target.onFailure(request, msg.arg1, (String) msg.obj);
                    break;
                case MSG_ON_FINISH:
                    target.onFinish(request);
                    break;
            }
            return true;
        }
    }

    /**
     * On the main thread, call.d() runs on a new thread. The field is re-read there because
     * reset() may have cleared it meanwhile.
     */
    @Override
    public void cancel() {
        final w8.d_2 call = this.call;
        if (call != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (ApiRequest3.this.call != null) {
                            ApiRequest3.this.call.d();
                        }
                    }
                }).start();
            } else {
                call.d();
            }
        }
    }
}
