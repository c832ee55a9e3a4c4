/*
 * Tests ApiClient end to end against a JDK HttpServer on a free loopback port. Its single handler
 * records each request as a Seen and answers from the replies map, or with an ok JSON envelope
 * when the path has no entry there. Each test first stores the replies it needs, then makes a call
 * with a Recorder as callback and waits in await, which idles Robolectric's main looper so the
 * callbacks posted there run. Assertions then check the parsed Response in the Recorder and the
 * recorded requests, in the order the server got them. A cookie set by one reply is checked on the
 * next request from the same client.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import api.model.BuzzEvent;
import api.model.PollEvent;
import api.model.UserProfile;
import app.response.BuzzListResponse;
import app.response.EventsResponse;
import app.response.FavouritesResponse;
import app.response.SessionResponse;
import app.signup.request.SignupRequest;

import static org.robolectric.Shadows.shadowOf;

/** The data layer's calls through the real ApiClient and OkHttp, against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiClientTest {

    /** What one exchange brought: method, path, headers of interest and the body. */
    static final class Seen {
        /**
         * Each header field holds the first value sent under that name, or null when the request
         * had none; body is the whole request body decoded as UTF-8.
         */
        String method, path, contentType, cookie, accept, body;
    }

    private HttpServer server;
    private final List<Seen> seen = new ArrayList<>();
    /**
     * A path absent here gets the default reply built in handle; the fourth entry may be null, and
     * then no cookie is set.
     */
    private final Map<String, String[]> replies = new HashMap<>(); // path -> {status, content type, body, set-cookie}
    private ApiClient client;

    @Before
    public void start() throws IOException {
        // Port 0 lets the system pick a free port, so the client's base URL below is built from
        // the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context catches every path, so this one handler sees all requests.
        server.createContext("/", this::handle);
        server.start();
        client = new ApiClient("http://127.0.0.1:" + server.getAddress().getPort(), "test-agent", "test-host");
    }

    @After
    public void stop() {
        // Zero means the server closes without waiting for exchanges still in progress.
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Seen s = new Seen();
        s.method = ex.getRequestMethod();
        s.path = ex.getRequestURI().getPath();
        s.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        s.cookie = ex.getRequestHeaders().getFirst("Cookie");
        s.accept = ex.getRequestHeaders().getFirst("Accept");
        // The body is read in full before any reply, so the form and JSON assertions see exactly
        // what the client sent.
        s.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // handle runs on the server's thread, not the test's, hence the lock around the shared
        // list.
        synchronized (seen) {
            seen.add(s);
        }
        // An unregistered path answers 200 with a JSON envelope whose status is ok, which is
        // enough for calls whose reply a test ignores.
        String[] reply = replies.getOrDefault(s.path, new String[]{"200", "application/json", "{\"@status\":\"ok\"}", null});
        if (reply[3] != null) {
            ex.getResponseHeaders().add("Set-Cookie", reply[3]);
        }
        byte[] out = reply[2].getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", reply[1]);
        // Giving the exact byte length sends a fixed-length body; the status string is parsed, so
        // each reply must start with a number such as 200 or 500.
        ex.sendResponseHeaders(Integer.parseInt(reply[0]), out.length);
        // Closing the response stream ends the exchange.
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Records what the main thread is told. */
    static final class Recorder implements ApiCallback {
        /**
         * Written by the callbacks on the main looper and read by the test after await returns.
         */
        Response response;
        int httpError;
        boolean started, finished;

        @Override public void onStart(Request request) { started = true; }
        @Override public void onResponse(Request request, Response response) { this.response = response; }
        @Override public void onHttpError(Request request, int code, String message) { httpError = code; }
        @Override public void onFinish(Request request) { finished = true; }
    }

    /**
     * Up to 500 rounds of a 10 ms sleep and a main-looper idle, about five seconds; the idle is
     * what runs callbacks the client posts to the main thread, so without it finished would never
     * turn true.
     */
    private static void await(Recorder r) throws InterruptedException {
        for (int i = 0; i < 500 && !r.finished; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the call finished", r.finished);
    }

    /**
     * Splits a urlencoded body on & and each pair on its first =, decoding both sides; a key
     * without = maps to an empty string, so userId=42&cause=spam gives userId 42 and cause spam.
     */
    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> m = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            m.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return m;
    }

    @Test
    public void formPostCarriesParamsAndTheSessionCookieComesBack() throws Exception {
        // The login reply sets a session cookie with a Path attribute, which the next request from
        // this client must send back.
        replies.put("/app/rest/users/login", new String[]{"200", "application/json",
                "{\"@status\":\"ok\",\"session\":{\"@id\":\"s1\"},\"user\":{\"@userId\":7,\"@name\":\"Ann\"}}", "SID=abc; Path=/"});
        Recorder login = new Recorder();
        SignupRequest auth = new SignupRequest(false);
        auth.setLogin("ann@example.com");
        auth.setPassword("secret1");
        client.sendJson(auth.toJson().toString(), ApiUrl.LOGIN_URL, login);
        await(login);
        assertTrue(login.started);
        assertFalse(login.response.isError());
        // The user id comes from the reply's @userId attribute, 7 here.
        assertEquals(7, ((SessionResponse) login.response).getUser().getUserId());

        Seen first = seen.get(0);
        assertEquals("POST", first.method);
        assertTrue(first.contentType.startsWith("application/json"));
        JSONObject body = new JSONObject(first.body);
        assertEquals("ann@example.com", body.getJSONObject("user").getString("login"));
        assertTrue(body.has("userId"));

        Recorder like = new Recorder();
        // A second call on the same client, to a path with no reply set, so it gets the default ok
        // envelope.
        client.reportUser(42, "spam", like);
        await(like);
        Seen second = seen.get(1);
        assertEquals("/app/rest/misc/reportUser", second.path);
        // This call sends form fields rather than JSON.
        assertTrue(second.contentType.startsWith("application/x-www-form-urlencoded"));
        Map<String, String> params = form(second.body);
        assertEquals("42", params.get("userId"));
        assertEquals("spam", params.get("cause"));
        // Only the cookie's name and value go back, without the Path attribute, and the jar holds
        // that single cookie.
        assertEquals("SID=abc", second.cookie);
        assertEquals(1, client.getCookieEntries().size());
    }

    @Test
    public void xmlRepliesAreParsedByTheirContentType() throws Exception {
        // The content type carries a charset parameter and the body is still read as XML, so the
        // parser is chosen by the media type alone.
        replies.put("/app/rest/flirtbuzz/getList", new String[]{"200", "application/xml; charset=utf-8",
                "<response status=\"ok\"><buzzList hasMore=\"true\"><buzzReg date=\"2025-01-31T13:45:00+0000\">"
                        + "<user userId=\"5\" name=\"Bo\"/></buzzReg></buzzList></response>", null});
        Recorder r = new Recorder();
        client.loadFlirtbuzz(new SearchPrefs(false), 0, 20, false, r);
        await(r);
        BuzzListResponse buzz = (BuzzListResponse) r.response;
        assertFalse(buzz.isError());
        assertTrue(buzz.getHasMore());
        BuzzEvent event = (BuzzEvent) buzz.getItems().get(0);
        assertTrue(event.isReg());
        assertEquals("Bo", event.getUser().getName());
        // This call asks for XML in its Accept header.
        assertEquals("application/xml", seen.get(0).accept);
    }

    @Test
    public void longPollIsAGetAndEachChildIsAnEvent() throws Exception {
        // Two child elements of the root: each becomes one event, in document order, so the second
        // is the noSession one.
        replies.put("/app/poll", new String[]{"200", "application/xml",
                "<events><newBuzz count=\"3\"/><noSession/></events>", null});
        Recorder r = new Recorder();
        client.loadLongPoll(r);
        await(r);
        assertEquals("GET", seen.get(0).method);
        List events = ((EventsResponse) r.response).getEvents();
        assertEquals(2, events.size());
        assertTrue(((PollEvent) events.get(1)).isNoSession());
    }

    @Test
    public void errorEnvelopeAndHttpErrorReachTheCallback() throws Exception {
        // The HTTP status is 200 but the envelope says error; code 451 must map to
        // PAYMENT_NO_MONEY and the message must reach the Response unchanged.
        replies.put("/app/rest/money/orderGift", new String[]{"200", "application/json",
                "{\"@status\":\"error\",\"code\":451,\"message\":\"Not enough points\"}", null});
        Recorder r = new Recorder();
        client.orderGift(3, 9, r);
        await(r);
        assertTrue(r.response.isError());
        assertEquals(ErrorCode.PAYMENT_NO_MONEY, ErrorCode.fromCode(r.response.getCode()));
        assertEquals("Not enough points", r.response.getMessage());

        // A real HTTP failure: no Response is delivered, and onHttpError gets the 500.
        replies.put("/app/rest/users/logout", new String[]{"500", "text/plain", "down", null});
        Recorder failed = new Recorder();
        client.logout(failed);
        await(failed);
        assertNull(failed.response);
        assertEquals(500, failed.httpError);
    }

    @Test
    public void listReplyReachesSuccessWithItsItems() throws Exception {
        // A JSON list: @total gives the count of 2 and the user array gives the items in order.
        replies.put("/app/rest/favourites/getList", new String[]{"200", "application/json",
                "{\"@status\":\"ok\",\"favourites\":{\"@total\":2,\"user\":[{\"@userId\":1,\"@name\":\"A\"},{\"@userId\":2,\"@name\":\"B\"}]}}", null});
        Recorder r = new Recorder();
        client.loadFavourites(1, 20, r);
        await(r);
        FavouritesResponse list = (FavouritesResponse) r.response;
        assertFalse(list.isError());
        assertEquals(2, list.getCount());
        assertEquals("B", ((UserProfile) list.getItems().get(1)).getName());
        // Paging goes out as the form fields page and perPage.
        Map<String, String> params = form(seen.get(0).body);
        assertEquals("1", params.get("page"));
        assertEquals("20", params.get("perPage"));
        assertNotNull(list.getItems());
    }

    @Test
    public void aFreshStoreKeepsTheEntriesItsFileHoldsWhenItPuts() throws Exception {
        // Three stores on one temp directory and name stand for three app starts; each is new but
        // reads what the earlier ones wrote.
        java.io.File dir = java.nio.file.Files.createTempDirectory("store").toFile();
        client.setSession(new PersistentStore(dir, "meta"));
        Recorder countries = new Recorder();
        client.loadCountries("v1", "countries", countries);
        await(countries);
        client.setSession(new PersistentStore(dir, "meta")); // as after a restart
        Recorder states = new Recorder();
        client.loadStates(7, "v1", "regions7", states);
        await(states);
        client.setSession(new PersistentStore(dir, "meta"));
        Recorder again = new Recorder();
        client.loadCountries("v1", "countries", again);
        await(again);
        // Only countries and states reach the server: when the second store put the states it had
        // to keep the countries entry read from the file, so the third store still serves
        // countries from the cache.
        assertEquals("the countries came from the cache", 2, seen.size());
    }

    @Test
    public void jsonEventsAndGetJsonReadAndSendLikeTheXmlOnes() throws Exception {
        // The same poll path, now answered in JSON: the purchasePoints object becomes one event
        // with its @points of 40.
        replies.put("/app/poll", new String[]{"200", "application/json",
                "{\"purchasePoints\":{\"@date\":\"2025-01-31T13:45:00+0000\",\"@points\":40}}", null});
        Recorder r = new Recorder();
        client.loadLongPoll(r);
        await(r);
        PollEvent event = (PollEvent) ((EventsResponse) r.response).getEvents().get(0);
        assertTrue(event.isPurchasePoints());
        assertEquals(40, event.getPoints());

        Recorder json = new Recorder();
        // getJson takes a full URL; this path has no reply set, so it gets the default envelope,
        // and its request is the second the server saw.
        new ApiCall(client, json, new Response()).getJson("http://127.0.0.1:" + server.getAddress().getPort() + "/app/x");
        await(json);
        assertEquals("GET", seen.get(1).method);
        assertEquals("application/json", seen.get(1).accept);
    }
}
