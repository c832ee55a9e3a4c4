package com.zennerel.dating;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import api.ApiCallback;
import api.Request;
import api.Response;
import backend.BackendServer;

import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app under Robolectric as Android would against the backend stand-in: the screens it
 * starts are created and resumed in turn, while the main looper and the network calls run.
 */
final class AppDriver {

    private static BackendServer server;

    private AppDriver() {
    }

    /** Starts the backend stand-in on 127.0.0.1 once, with its demo users, and points the app at it. */
    static synchronized BackendServer server() throws IOException {
        if (server == null) {
            server = new BackendServer(0);
            server.seedDemoUsers();
            server.start();
        }
        String url = "http://127.0.0.1:" + server.getPort();
        System.setProperty("api.base.url", url);
        System.setProperty("giphy.base.url", url);
        App.getInstance().initApiClient();
        // Android creates the manifest's content providers before the app runs; Robolectric leaves
        // that to the test.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class,
                "com.zennerel.dating.com.squareup.picasso");
        return server;
    }

    /** Lets the main looper (its clock moving with real time) and the calls in flight run for the given time. */
    static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A call of an ApiClient, made with the callback given. */
    interface Call {
        void run(ApiCallback callback) throws Exception;
    }

    /** Runs one call and waits for its reply (an error envelope too), or null on an HTTP error. */
    static Response call(Call call) throws Exception {
        Response[] reply = new Response[1];
        boolean[] done = new boolean[1];
        call.run(new ApiCallback() {
            @Override
            public void onStart(Request request) {
            }

            @Override
            public void onResponse(Request request, Response response) {
                reply[0] = response;
            }

            @Override
            public void onHttpError(Request request, int code, String message) {
            }

            @Override
            public void onFinish(Request request) {
                done[0] = true;
            }
        });
        for (int i = 0; i < 500 && !done[0]; i++) {
            idle(10);
        }
        return reply[0];
    }

    private static final java.util.Map<Activity, ActivityController<? extends Activity>> controllers =
            new java.util.IdentityHashMap<>();

    static <T extends Activity> T launch(Class<T> activityClass) {
        return start(activityClass, new Intent(RuntimeEnvironment.getApplication(), activityClass));
    }

    private static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // Snackbars come and go without their animations: the manager holds a snackbar that waits
        // for the one before to leave only weakly, and a garbage collection in that wait drops it.
        android.accessibilityservice.AccessibilityServiceInfo spoken = new android.accessibilityservice.AccessibilityServiceInfo();
        spoken.feedbackType = android.accessibilityservice.AccessibilityServiceInfo.FEEDBACK_SPOKEN;
        shadowOf((android.view.accessibility.AccessibilityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.ACCESSIBILITY_SERVICE)).setEnabledAccessibilityServiceList(java.util.List.of(spoken));
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /**
     * Follows the screens the app starts, from the given one, for up to the given time, and
     * returns the last one it opened (or the given one).
     */
    static Activity follow(Activity from, long millis) {
        Activity current = from;
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle(100);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(current).getNextStartedActivity();
            }
            if (next == null || next.getComponent() == null) {
                continue;
            }
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls =
                        (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                ActivityController<? extends Activity> previous = controllers.remove(current);
                if (previous != null) {
                    previous.pause().stop();
                }
                current = start(cls, next);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return current;
    }

    /** The first view of the given type in the tree, or null. */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts the screen shows, one per line, indented by depth. */
    static String visibleTexts(View view) {
        StringBuilder sb = new StringBuilder();
        dump(view, 0, sb);
        return sb.toString();
    }

    private static void dump(View v, int depth, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            for (int i = 0; i < depth; i++) {
                sb.append("  ");
            }
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1, sb);
            }
        }
    }

    /**
     * A screen started for a result returns, as Android does it: the waiting screen is paused and
     * stopped while the other one runs, then gets the result and comes back to the front.
     */
    static void returnResult(Activity waiting, Intent started, int resultCode, Intent data) {
        ActivityController<? extends Activity> controller = controllers.get(waiting);
        controller.pause().stop();
        shadowOf(waiting).receiveResult(started, resultCode, data);
        controller.restart().resume();
        idle(50);
    }

    /**
     * Registers a user with the backend stand-in over HTTP (password demo123, born 1990-01-01;
     * gender 0 a woman, 1 a man) unless the e-mail is taken, and returns the user's id.
     */
    static long register(String email, String name, int gender) throws IOException {
        post(base() + "users/registration", null, "{\"reg\":{\"login\":\"" + email + "\",\"password\":\"demo123\",\"name\":\""
                + name + "\",\"gender\":" + gender + ",\"birthday\":\"1990-01-01\"}}");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"@userId\":(\\d+)").matcher(as(email, null, null));
        m.find();
        return Long.parseLong(m.group(1));
    }

    /**
     * Acts as a user of the backend stand-in from another device: signs in over HTTP and posts
     * the form to the given method under /app/rest/ (none: only signs in). Returns the reply.
     */
    static String as(String email, String method, String form) throws IOException {
        String[] reply = post(base() + "users/login", null, "{\"user\":{\"login\":\"" + email + "\",\"password\":\"demo123\"}}");
        return method == null ? reply[1] : post(base() + method, reply[0], form)[1];
    }

    private static String base() throws IOException {
        return "http://127.0.0.1:" + server().getPort() + "/app/rest/";
    }

    /** Posts JSON (starting with '{') or a form; returns {the session cookie, the reply}. */
    private static String[] post(String url, String cookie, String body) throws IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        c.getOutputStream().write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        String set = c.getHeaderField("Set-Cookie");
        try (java.io.InputStream in = c.getInputStream()) {
            return new String[]{set == null ? cookie : set.split(";")[0],
                    new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)};
        }
    }

    /** The controller of a screen launch or follow started (to pause or resume it), or null. */
    static ActivityController<? extends Activity> controller(Activity activity) {
        return controllers.get(activity);
    }
}
