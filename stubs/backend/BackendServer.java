package backend;

import static backend.Tree.o;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

/**
 * Stand-in for the app's own backend (the hosts App.java picks from, the paths of api.ApiUrl) and
 * for Giphy's gif lookup (app/attrs/GiphyLoader), neither of which can be had here. It speaks the
 * protocol as api.ApiClient and the app/response parsers read it: urlencoded form POSTs, JSON
 * bodies for login/registration/restore, multipart uploads, the session by the SID cookie, JSON
 * replies with "@status"/"code"/"message" (api.ErrorCode values), four XML replies, and the long
 * poll GET /app/poll. Everything is kept in memory; each call reads or changes that state, and
 * what one user does reaches the users it concerns as long-poll events.
 *
 * Start it with {@link #main}: 127.0.0.1, port from the first argument (8080 by default), with a
 * few demo users so that search has results.
 */
public class BackendServer {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx").withZone(ZoneOffset.UTC);
    static final long HOUR = 3_600_000L, DAY = 24 * HOUR;
    static final String JSON = "application/json; charset=utf-8", XML = "application/xml; charset=utf-8";
    /** New conversations a user may open before a captcha is asked for. */
    static final int FREE_NEW_CHATS = 3;

    // api.ErrorCode values the replies use
    static final int NO_SESSION = 2, WRONG_PARAMS = 3, NOT_FOUND = 5, EMPTY_LOGIN_DATA = 7, EMPTY_REG_DATA = 8,
            EMPTY_FB_DATA = 9, WRONG_FB_DATA = 10, SERVICE_NOT_PAID = 50, AUTH_NO_LOGIN = 100, AUTH_PASSWORD_FAIL = 101,
            REG_NO_LOGIN = 120, REG_NO_PASSWORD = 121, REG_NO_NAME = 122, REG_NO_GENDER = 123,
            REG_NAME_WRONG_CHARS = 124, REG_WRONG_CHARS = 126, REG_LOGIN_EXISTS = 130, REG_LOGIN_FORMAT = 132,
            REG_NO_BIRTHDAY = 135, USER_NOT_FOUND = 200, PROFILE_NAME_WRONG_CHARS = 203, CANT_SEND_MESSAGE = 250,
            CANT_SEND_COMMENT = 252, CAPTCHA_NEED = 301, UPLOAD_NO_FILE = 302, UPLOAD_TOO_MANY_IMAGES = 304,
            UPLOAD_IMAGE_DUPLICATE = 306, UPLOAD_NOT_IMAGE = 307, UNDER_MAINTENANCE = 150, PAYMENT_NO_MONEY = 451,
            ACTION_NO_PERMISSION = 500;

    /** How long the long poll is held without events. */
    long pollHoldMillis = 25_000;
    /**
     * Whether the store-purchase check (money/addAndroidV3) accepts a purchase. A store purchase
     * can't be verified here, so it stays false; only a test sets it.
     */
    boolean acceptStorePurchases;
    /** While the operators keep the service down, every call fails with UNDER_MAINTENANCE. */
    private boolean maintenance;

    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();
    private final Set<String> openRoutes = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private volatile boolean stopped;
    private String base;
    private long nextId = 1;

    final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<Long, Blob> blobs = new HashMap<>();
    private final List<Msg> messages = new ArrayList<>();
    private final List<Visit> visits = new ArrayList<>();
    private final List<GiftSent> giftsSent = new ArrayList<>();
    private final List<Buzz> buzz = new ArrayList<>();
    private final List<Vote> votes = new ArrayList<>();
    private final List<Match> matches = new ArrayList<>();
    private final List<Wish> wishes = new ArrayList<>();
    private final List<Object[]> reports = new ArrayList<>();
    final Map<String, Map<String, String>> devices = new HashMap<>();
    /** The registration data a Facebook login has sent so far, by Facebook id, until the account exists. */
    private final Map<String, Map<String, Object>> fbSignups = new HashMap<>();
    /** The poll each session has open; an older one is told anotherLongPoll. */
    private final Set<String> usedPurchaseTokens = new HashSet<>();
    private final List<City> cities = new ArrayList<>();
    private final List<Service> services = new ArrayList<>();
    private final List<Product> products = new ArrayList<>();
    private final List<Product> subscriptions = new ArrayList<>();
    private final List<Gift> gifts = new ArrayList<>();
    private final Map<String, Blob> gifs = new LinkedHashMap<>();

    // ---- state ----

    static final class User {
        long id, addTime, lastActive, statusDate, polls;
        String login, password, fbId, name, aboutMe, status, pushId;
        int gender = -1, interestedIn = 3, points, bids, newChats, restoreRequests;
        Integer height;
        LocalDate birthday;
        boolean paused, removed, wishPushesDisabled;
        City city;
        double lat = Double.NaN, lon = Double.NaN;
        final List<Blob> photos = new ArrayList<>(), deletedPhotos = new ArrayList<>();
        final Map<String, Long> rights = new HashMap<>();
        final Set<Long> favourites = new HashSet<>(), blocked = new HashSet<>(), liked = new HashSet<>();
        /** When each like and favourite was given, by the user it went to. */
        final Map<Long, Long> likedAt = new HashMap<>(), favouredAt = new HashMap<>();
        final Map<String, String> ext = new HashMap<>();
        final Map<String, Integer> offers = new HashMap<>();
        final List<Map<String, Object>> dialogs = new ArrayList<>(), notifications = new ArrayList<>();
        final List<Object[]> events = new ArrayList<>();
        Msg pending;
        int buzzSeen, guestsNew, favsMeNew, likersNew, presentsNew, matchesNew, encLikesNew;

        boolean has(String right) {
            Long until = rights.get(right);
            return until != null && until > System.currentTimeMillis();
        }
    }

    static final class Blob {
        long id, owner;
        String mime, name;
        byte[] data;
        boolean removed, commentsDisabled;
        final List<Comment> comments = new ArrayList<>();
    }

    static final class Comment {
        long id, author, time;
        String text;
    }

    static final class Msg {
        long id, from, to, date, readDate;
        String type, text;
        Blob file;
        boolean read, notPaid, checked, hiddenFrom, hiddenTo;
        int price;
    }

    static final class Visit {
        long visitor, host, date;
        int count;
    }

    static final class GiftSent {
        long from, to, date;
        Gift gift;
    }

    static final class Buzz {
        String kind, status;
        long user, date;
        Blob photo;
        GiftSent gift;
    }

    static final class Vote {
        long from, to, date;
        boolean yes;
    }

    static final class Match {
        long id, a, b, date, openDate;
        final Set<Long> paid = new HashSet<>();
    }

    static final class Wish {
        long id, owner, validThru;
        int type;
    }

    static final class City {
        long id, regionId, countryId;
        String name, region, regionShort, country;
        double lat, lon;
    }

    static final class Service {
        long id;
        String name, units;
        int duration, cost, sortKey;
    }

    static final class Product {
        String productId, cost, plan, bonus, perDay, service;
        int points, months;
    }

    static final class Gift {
        long id;
        int cost;
        Blob image;
    }

    /** A reply that fails with an api.ErrorCode value (and extra keys on the error envelope). */
    static final class Fail extends RuntimeException {
        final int code;
        final Map<String, Object> extra;

        Fail(int code, String message, Map<String, Object> extra) {
            super(message);
            this.code = code;
            this.extra = extra;
        }

        Fail(int code, String message) {
            this(code, message, null);
        }
    }

    /** One request: its fields, its uploaded file, its JSON body and its user. */
    static final class Call {
        HttpExchange ex;
        Map<String, String> p = new HashMap<>();
        Tree.Part file;
        Map<String, Object> body;
        String sid;
        User me;

        String s(String k) {
            return p.get(k);
        }

        long l(String k) {
            try {
                return Long.parseLong(p.get(k));
            } catch (RuntimeException e) {
                throw new Fail(WRONG_PARAMS, "Missing or bad " + k);
            }
        }

        int i(String k, int def) {
            return p.containsKey(k) ? (int) l(k) : def;
        }

        boolean b(String k) {
            return Boolean.parseBoolean(p.get(k));
        }
    }

    interface Route {
        Object run(Call c) throws Exception;
    }

    /** An XML reply body. */
    static final class Xml {
        final String text;

        Xml(String text) {
            this.text = text;
        }
    }

    public BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        base = "http://127.0.0.1:" + getPort();
        catalog();
        routes();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void start() {
        http.start();
    }

    public void stop() {
        stopped = true;
        synchronized (this) {
            notifyAll();
        }
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.seedDemoUsers();
        server.start();
        System.out.println("Backend stand-in on http://127.0.0.1:" + server.getPort()
                + " (run the app with -Dapi.base.url=http://127.0.0.1:" + server.getPort()
                + " -Dgiphy.base.url=http://127.0.0.1:" + server.getPort() + ")");
    }

    // ---- transport ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String type = JSON;
        byte[] out;
        try {
            if (path.startsWith("/files/") || path.startsWith("/v1/gifs/")) {
                Object[] r = path.startsWith("/files/") ? file(path.substring(7)) : giphy(path.substring(9));
                status = (Integer) r[0];
                type = (String) r[1];
                out = (byte[]) r[2];
            } else {
                Object reply = route(ex, path);
                if (reply instanceof Xml) {
                    type = XML;
                    out = ((Xml) reply).text.getBytes(StandardCharsets.UTF_8);
                } else {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("@status", "ok");
                    m.putAll((Map<String, Object>) reply);
                    out = Tree.json(m).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Fail f) {
            Map<String, Object> m = o("@status", "error", "code", f.code, "message", f.getMessage());
            if (f.extra != null) m.putAll(f.extra);
            boolean xml = xmlPaths().contains(path);
            type = xml ? XML : JSON;
            out = (xml ? Tree.xml("response", o("@status", "error", "@code", f.code, "@message", f.getMessage()))
                    : Tree.json(m)).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            type = "text/plain";
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Set<String> xmlPaths() {
        return Set.of("/app/poll", "/app/rest/flirtbuzz/getList", "/app/rest/encounter/getMatchList",
                "/app/rest/encounter/getWhoLikesMe");
    }

    @SuppressWarnings("unchecked")
    private Object route(HttpExchange ex, String path) throws Exception {
        Call c = new Call();
        c.ex = ex;
        byte[] raw = ex.getRequestBody().readAllBytes();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        if (ct.startsWith("multipart/")) {
            c.file = Tree.multipart(raw, ex.getRequestHeaders().getFirst("Content-Type"), c.p);
        } else if (ct.startsWith("application/json")) {
            try {
                c.body = (Map<String, Object>) Tree.parseJson(new String(raw, StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                throw new Fail(WRONG_PARAMS, "Bad JSON");
            }
        } else {
            c.p.putAll(Tree.form(new String(raw, StandardCharsets.UTF_8)));
        }
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String part : cookies.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv[0].equals("SID") && kv.length > 1) c.sid = kv[1];
            }
        }
        Route route = routes.get(path);
        if (route == null) throw new Fail(NOT_FOUND, "Unknown method " + path);
        synchronized (this) {
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host != null) base = "http://" + host;
            Long uid = c.sid == null ? null : sessions.get(c.sid);
            if (maintenance) {
                if (path.equals("/app/poll")) return new Xml(Tree.xml("events", o("serverUnderMaintenance", o())));
                throw new Fail(UNDER_MAINTENANCE, "The service is under maintenance");
            }
            c.me = uid == null ? null : users.get(uid);
            if (c.me == null && !openRoutes.contains(path)) {
                if (path.equals("/app/poll")) return new Xml(Tree.xml("events", o("noSession", o())));
                throw new Fail(NO_SESSION, "No session");
            }
            if (c.me != null) {
                c.me.lastActive = System.currentTimeMillis();
                c.me.paused = false;
            }
            return route.run(c);
        }
    }

    private void on(String path, Route route) {
        routes.put("/app/rest/" + path, route);
    }

    private Object[] file(String id) {
        Blob b;
        synchronized (this) {
            b = blobs.get(parseLong(id));
        }
        if (b == null || b.removed) return new Object[]{404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)};
        return new Object[]{200, b.mime, b.data};
    }

    /** Giphy's GET /v1/gifs/{id}: the gif's renditions, or 404. */
    private synchronized Object[] giphy(String id) {
        Blob b = gifs.get(id);
        if (b == null) {
            return new Object[]{404, JSON, Tree.json(o("data", o(), "meta", o("status", 404, "msg", "Not Found")))
                    .getBytes(StandardCharsets.UTF_8)};
        }
        int w = (b.data[6] & 0xff) | (b.data[7] & 0xff) << 8, h = (b.data[8] & 0xff) | (b.data[9] & 0xff) << 8;
        // Unlike Giphy's API, which requires an api_key query parameter, offers many more
        // renditions and writes width, height and size as strings, this stub ignores the query,
        // serves the same stored file as all three renditions and writes those values as numbers.
        Map<String, Object> rendition = o("url", url(b), "width", w, "height", h, "size", b.data.length);
        Map<String, Object> data = o("id", id, "url", url(b), "images", o("fixed_height", rendition,
                "fixed_height_downsampled", rendition, "fixed_height_small", rendition));
        return new Object[]{200, JSON, Tree.json(o("data", data, "meta", o("status", 200, "msg", "OK")))
                .getBytes(StandardCharsets.UTF_8)};
    }

    // ---- the long poll ----

    private Object poll(Call c) throws InterruptedException {
        User me = c.me;
        // The app drops its poll when it leaves a screen and starts a new one on the next: only the
        // newest poll of a user takes the events, the one held before it ends with anotherLongPoll.
        long poll = ++me.polls;
        notifyAll();
        long end = System.currentTimeMillis() + pollHoldMillis;
        for (long left; me.events.isEmpty() && poll == me.polls && !stopped && !maintenance && sessions.containsKey(c.sid)
                && (left = end - System.currentTimeMillis()) > 0; ) {
            wait(left);
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><events>");
        if (poll != me.polls) {
            return new Xml(sb.append("<anotherLongPoll/></events>").toString());
        }
        if (maintenance) {
            sb.append("<serverUnderMaintenance/>");
        } else if (!sessions.containsKey(c.sid)) {
            sb.append("<noSession/>");
        } else {
            for (Object[] e : me.events) Tree.element(sb, (String) e[0], (Map<String, Object>) e[1]);
            me.events.clear();
        }
        return new Xml(sb.append("</events>").toString());
    }

    /** Queues an event for a user with a session; counters and newBuzz replace their older copy. */
    private void push(User to, String type, Map<String, Object> body) {
        if (to == null || !sessions.containsValue(to.id)) return;
        if (type.equals("counters") || type.equals("newBuzz")) to.events.removeIf(e -> e[0].equals(type));
        to.events.add(new Object[]{type, body});
        notifyAll();
    }

    private void pushCounters(User u) {
        push(u, "counters", counters(u));
    }

    // ---- routes ----

    private void routes() {
        routes.put("/app/poll", this::poll);
        for (String open : new String[]{"users/login", "users/loginWithFacebook", "users/registration",
                "users/recoveryPassword2", "pushid/installAndroid", "misc/loginPhotos"}) {
            openRoutes.add("/app/rest/" + open);
        }
        // accounts
        on("users/registration", this::register);
        on("users/login", this::login);
        on("users/loginWithFacebook", this::loginFacebook);
        on("users/recoveryPassword2", c -> {
            User u = byLogin(str(section(c, "user"), "login"));
            if (u == null) throw new Fail(AUTH_NO_LOGIN, "No such login");
            u.restoreRequests++;
            return o("message", "Instructions to restore the password were sent to " + u.login);
        });
        on("users/logout", c -> {
            sessions.remove(c.sid);
            c.ex.getResponseHeaders().add("Set-Cookie", "SID=; Path=/; Max-Age=0");
            notifyAll();
            return o();
        });
        on("users/removeAccount", c -> {
            c.me.removed = true;
            wishes.removeIf(w -> w.owner == c.me.id);
            sessions.values().removeIf(id -> id == c.me.id);
            notifyAll();
            return o();
        });
        on("pushid/installAndroid", c -> {
            Map<String, String> device = new HashMap<>(c.p);
            if (c.me != null) device.put("user", Long.toString(c.me.id));
            devices.put(c.p.getOrDefault("deviceId", c.p.getOrDefault("uid", "")), device);
            return o();
        });
        on("pushid/updateAndroid", c -> {
            c.me.pushId = c.s("id");
            return o();
        });
        on("application/resume", c -> o("balance", balance(c.me)));
        on("application/pause", c -> {
            c.me.paused = true;
            return o();
        });
        on("misc/onDialogConfirm", c -> confirm(c.me.dialogs, c.s("id")));
        on("misc/onNotificationConfirm", c -> confirm(c.me.notifications, c.s("id")));
        on("misc/offersCount", c -> {
            c.me.offers.put(c.s("provider"), c.i("count", 0));
            return o();
        });
        // profiles and photos
        on("users/getMyProfile", c -> o("user", user(c.me, c.me, false, true, 0)));
        on("users/getProfile", this::profile);
        on("users/saveProfile", this::saveProfile);
        routes.put("/app/upload/image", this::uploadPhoto);
        on("images/remove", c -> {
            Blob b = ownPhoto(c.me, c.l("imageId"));
            c.me.photos.remove(b);
            b.removed = true;
            c.me.deletedPhotos.add(b);
            return o();
        });
        on("misc/loginPhotos", c -> o("photos", o("profileImage", users.values().stream().filter(u -> !u.removed)
                .flatMap(u -> u.photos.stream()).sorted(Comparator.comparingLong((Blob b) -> -b.id)).limit(12)
                .map(this::image).collect(Collectors.toList()))));
        on("images/getCommentsDesc", c -> {
            Blob b = photoOf(c.l("userId"), c.l("imageId"));
            List<Object> list = new ArrayList<>();
            for (int i = b.comments.size() - 1; i >= 0; i--) list.add(comment(b.comments.get(i), c.me));
            return o("comments", page(list, c.i("fromIndex", 0), c.i("count", 20), "comment"));
        });
        on("images/writeComment", c -> {
            Blob b = photoOf(c.l("userId"), c.l("imageId"));
            if (b.commentsDisabled || users.get(b.owner).blocked.contains(c.me.id)) {
                throw new Fail(CANT_SEND_COMMENT, "Comments on this photo are closed to you");
            }
            if (c.s("text") == null) throw new Fail(WRONG_PARAMS, "Empty comment");
            Comment cm = new Comment();
            cm.id = nextId++;
            cm.author = c.me.id;
            cm.time = System.currentTimeMillis();
            cm.text = c.s("text");
            b.comments.add(cm);
            return o("comment", comment(cm, c.me));
        });
        on("images/deleteComment", c -> {
            Blob b = photoOf(c.l("userId"), c.l("imageId"));
            long id = c.l("commentId");
            Comment cm = b.comments.stream().filter(x -> x.id == id).findFirst()
                    .orElseThrow(() -> new Fail(NOT_FOUND, "No such comment"));
            if (cm.author != c.me.id && b.owner != c.me.id) throw new Fail(ACTION_NO_PERMISSION, "Not your comment");
            b.comments.remove(cm);
            return o();
        });
        // search, feeds, lists
        on("search", this::search);
        on("flirtbuzz/getList", this::flirtbuzz);
        on("guests/getList", c -> {
            List<Object> list = new ArrayList<>();
            for (int i = visits.size() - 1; i >= 0; i--) {
                Visit v = visits.get(i);
                if (v.host == c.me.id && visible(users.get(v.visitor))) {
                    list.add(o("user", user(users.get(v.visitor), c.me, false, false, 0), "date", time(v.date), "count", v.count));
                }
            }
            c.me.guestsNew = 0;
            return o("guests", paged(list, c, "guest"));
        });
        on("lookatme/getList", c -> {
            List<User> ranked = users.values().stream().filter(u -> visible(u) && u.bids > 0)
                    .sorted(Comparator.comparingInt((User u) -> -u.bids)).collect(Collectors.toList());
            Map<String, Object> list = page(ranked.stream().map(u -> user(u, c.me, false, false, 0))
                    .collect(Collectors.toList()), c.i("fromIndex", 0), c.i("count", 15), "user");
            list.put("@firstPlacePoints", ranked.isEmpty() ? 0 : ranked.get(0).bids);
            list.put("@myBidsSum", c.me.bids);
            return o("ratingList", list);
        });
        on("location/updateLocation", this::updateLocation);
        on("location/autocomplete", c -> {
            String q = c.s("query");
            if (q == null) throw new Fail(WRONG_PARAMS, "Empty query");
            return o("autoCompleteResponse", o("cities", cities.stream()
                    .filter(x -> x.name.toLowerCase().startsWith(q.toLowerCase().trim())).map(this::location)
                    .collect(Collectors.toList())));
        });
        on("location/getCountries", c -> o("countries", o("country", named(cities, x -> x.countryId, x -> x.country))));
        on("location/getRegions", c -> {
            long id = c.l("countryId");
            return o("regions", o("region", named(cities.stream().filter(x -> x.countryId == id)
                    .collect(Collectors.toList()), x -> x.regionId, x -> x.region)));
        });
        on("location/getCities", c -> {
            long id = c.l("regionId");
            return o("cities", o("city", named(cities.stream().filter(x -> x.regionId == id)
                    .collect(Collectors.toList()), x -> x.id, x -> x.name)));
        });
        // chat
        on("contacts/getList", this::contacts);
        on("contacts/getMessagesDesc", c -> {
            User other = user(c.l("contactId"));
            List<Msg> list = conversation(c.me, other);
            List<Object> out = new ArrayList<>();
            for (int i = list.size() - 1; i >= 0; i--) out.add(message(list.get(i), c.me));
            // pages counted back from the newest message; each page oldest first, as the list stacks them
            Map<String, Object> page = page(out, c.i("fromIndex", 0), c.i("count", 20), "message");
            java.util.Collections.reverse((List<?>) page.get("message"));
            readChat(c.me, other);
            return o("messages", page,
                    "unreadMessages", o("@count", unread(c.me)));
        });
        on("contacts/sendMessage", c -> {
            Msg m = new Msg();
            m.text = c.s("message");
            if (c.p.containsKey("fileId")) m.file = ownBlob(c.me, c.l("fileId"));
            if (m.text == null && m.file == null) throw new Fail(WRONG_PARAMS, "Empty message");
            return send(c.me, user(c.l("contactId")), m, c.i("pfp", 0));
        });
        routes.put("/app/upload/attached", c -> {
            Msg m = new Msg();
            m.file = upload(c, true);
            long to = c.l("contactId");
            if (messages.stream().anyMatch(x -> x.from == c.me.id && x.to == to && x.file != null && Arrays.equals(x.file.data, m.file.data))) {
                blobs.remove(m.file.id);
                throw new Fail(UPLOAD_IMAGE_DUPLICATE, "You have already sent this photo");
            }
            return send(c.me, user(c.l("contactId")), m, 0);
        });
        routes.put("/app/upload/audio", c -> media(c, "audio"));
        routes.put("/app/upload/video", c -> media(c, "video"));
        on("contacts/onReadChat", c -> {
            User other = user(c.l("contactId"));
            for (Msg m : conversation(c.me, other)) {
                if (m.to == c.me.id && !m.read) {
                    m.read = true;
                    m.readDate = System.currentTimeMillis();
                }
            }
            push(other, "contactReadChat", o("@contactId", c.me.id));
            return o();
        });
        on("money/checkMessageStatus", c -> {
            User other = user(c.l("contactId"));
            if (!c.me.has("premium")) pay(c.me, service("checkMessageRead").cost);
            List<Object> statuses = new ArrayList<>();
            for (Msg m : conversation(c.me, other)) {
                if (m.from == c.me.id) {
                    m.checked = true;
                    statuses.add(o("@messageId", m.id, "@read", m.read, "@readDate", m.read ? time(m.readDate) : null));
                }
            }
            return o("balance", balance(c.me), "checkStatusResponse", o("status", statuses));
        });
        on("contacts/deleteContact", c -> {
            User other = user(c.l("contactId"));
            for (Msg m : conversation(c.me, other)) {
                if (m.from == c.me.id) m.hiddenFrom = true;
                else m.hiddenTo = true;
            }
            return o();
        });
        on("contacts/resendPaidMessage", c -> {
            long id = c.l("messageId");
            Msg m = messages.stream().filter(x -> x.id == id && x.from == c.me.id && x.notPaid).findFirst()
                    .orElseThrow(() -> new Fail(NOT_FOUND, "No unpaid message " + id));
            pay(c.me, m.price);
            m.notPaid = false;
            m.date = System.currentTimeMillis();
            deliver(m);
            return o("message", message(m, c.me));
        });
        on("recaptcha/verifyAttached", this::verifyCaptcha);
        // likes, favourites, blacklist, encounters
        on("userlike/like", c -> {
            User u = other(c);
            if (c.me.liked.add(u.id)) {
                c.me.likedAt.put(u.id, System.currentTimeMillis());
                u.likersNew++;
                push(u, "userLikeMe", about(c.me, u));
                pushCounters(u);
            }
            return o();
        });
        on("userlike/unlike", c -> {
            c.me.liked.remove(other(c).id);
            return o();
        });
        on("userlike/getLikers", c -> {
            c.me.likersNew = 0;
            return o("likers", paged(latestFirst(u -> u.liked.contains(c.me.id) ? u.likedAt.get(c.me.id) : null, c.me), c, "user"));
        });
        on("favourites/add", c -> {
            User u = other(c);
            if (c.me.favourites.add(u.id)) {
                c.me.favouredAt.put(u.id, System.currentTimeMillis());
                u.favsMeNew++;
                push(u, "userFavMe", about(c.me, u));
                pushCounters(u);
            }
            return o();
        });
        on("favourites/remove", c -> {
            c.me.favourites.remove(other(c).id);
            return o();
        });
        on("favourites/getList", c -> o("favourites", paged(usersWhere(u -> c.me.favourites.contains(u.id), c.me), c, "user")));
        on("favourites/getWhoFavMe", c -> {
            c.me.favsMeNew = 0;
            return o("favourites", paged(latestFirst(u -> u.favourites.contains(c.me.id) ? u.favouredAt.get(c.me.id) : null, c.me), c, "user"));
        });
        on("blacklist/add", c -> {
            c.me.blocked.add(other(c).id);
            return o();
        });
        on("blacklist/remove", c -> {
            c.me.blocked.remove(other(c).id);
            return o();
        });
        on("misc/reportUser", c -> {
            reports.add(new Object[]{c.me.id, other(c).id, c.s("cause"), System.currentTimeMillis()});
            return o();
        });
        on("encounter/getVoteList", c -> o("voteList", o("user", users.values().stream()
                .filter(u -> visible(u) && u != c.me && vote(c.me.id, u.id) == null && !blocks(c.me, u)
                        && (c.me.interestedIn == 3 || u.gender == c.me.interestedIn))
                .limit(20).map(u -> user(u, c.me, false, false, 0)).collect(Collectors.toList()))));
        on("encounter/vote", this::vote);
        on("encounter/getWhoLikesMe", c -> {
            List<Object> list = new ArrayList<>();
            for (int i = votes.size() - 1; i >= 0; i--) {
                Vote v = votes.get(i);
                if (v.to == c.me.id && v.yes && visible(users.get(v.from))) {
                    list.add(o("@date", time(v.date), "user", user(users.get(v.from), c.me, true, false, 0)));
                }
            }
            c.me.encLikesNew = 0;
            int offset = c.i("offset", 0);
            Map<String, Object> p = page(list, offset, c.i("count", 20), "like");
            return new Xml(Tree.xml("response", o("@status", "ok", "likesList",
                    o("@hasNext", p.get("@hasMore"), "@offset", offset, "like", p.get("like")))));
        });
        on("encounter/getMatchList", c -> {
            List<Object> list = new ArrayList<>();
            for (int i = matches.size() - 1; i >= 0; i--) {
                Match m = matches.get(i);
                if (m.a == c.me.id || m.b == c.me.id) list.add(match(m, c.me, true));
            }
            int offset = c.i("offset", 0), newMatches = c.me.matchesNew;
            c.me.matchesNew = 0;
            Map<String, Object> p = page(list, offset, c.i("count", 20), "match");
            return new Xml(Tree.xml("response", o("@status", "ok", "matchList", o("@hasNext", p.get("@hasMore"),
                    "@newMatches", newMatches, "@offset", offset, "@newLikes", c.me.encLikesNew, "match", p.get("match")))));
        });
        on("money/encounterOpenMatch", c -> {
            long id = c.l("matchId");
            Match m = matches.stream().filter(x -> x.id == id && (x.a == c.me.id || x.b == c.me.id)).findFirst()
                    .orElseThrow(() -> new Fail(NOT_FOUND, "No such match"));
            if (!open(m, c.me)) {
                pay(c.me, service("openWantDateMatch").cost);
                m.paid.add(c.me.id);
            }
            return o("balance", balance(c.me), "matchUser", match(m, c.me, false));
        });
        // gifts and points
        on("gifts/getList", c -> o("gifts", paged(gifts.stream().map(g -> o("@id", g.id, "@costInPoints", g.cost,
                "@smallUrl", url(g.image), "@largeUrl", url(g.image))).collect(Collectors.toList()), c, "gift")));
        on("gifts/getUserGifts", c -> {
            User u = user(c.l("userId"));
            if (u == c.me) c.me.presentsNew = 0;
            return o("userGifts", paged(giftsOf(u, Integer.MAX_VALUE), c, "gift"));
        });
        on("money/orderGift", this::orderGift);
        on("money/getBalance", c -> o("balance", balance(c.me)));
        on("money/getAndroidProducts", c -> o("Buy", buy()));
        on("money/getGrantAndroidProducts", c -> {
            user(c.l("userId"));
            return o("Buy", buy());
        });
        on("money/getPriceList", c -> o("priceList", o("@version", "1", "price", services.stream().map(s -> o("@id", s.id,
                "@serviceName", s.name, "@durationUnits", s.units, "@duration", s.duration, "@costInPoints", s.cost,
                "@sortKey", s.sortKey)).collect(Collectors.toList()), "lookAtMeRules",
                "The more points you bid, the higher you stand in Look at me; the first place is shown to everyone."),
                "subscriptions", o("subscription", subscriptions.stream().map(p -> o("@serviceName", p.service,
                        "@durationUnits", "month", "@duration", p.months, "@cost", p.cost, "@costPerDay", p.perDay,
                        "@productId", p.productId, "@plan", p.plan)).collect(Collectors.toList()))));
        on("money/order", this::orderService);
        on("money/addAndroidV3", this::storePurchase);
        // wishes
        on("wishes/getListAround", c -> o("wishes", o("wish", around(c.me).stream().map(w -> wish(w, c.me))
                .collect(Collectors.toList()))));
        on("wishes/create", c -> {
            int type = c.i("wishType", 0);
            if (type < 1 || type > 5) throw new Fail(WRONG_PARAMS, "Bad wish type");
            removeWish(c.me);
            Wish w = new Wish();
            w.id = nextId++;
            w.owner = c.me.id;
            w.type = type;
            w.validThru = System.currentTimeMillis() + 24 * HOUR;
            wishes.add(w);
            for (User u : users.values()) if (u != c.me && near(u, c.me)) push(u, "newWish", o("wish", wish(w, u)));
            return o();
        });
        on("wishes/join", c -> {
            long id = c.l("wishId");
            Wish w = active().stream().filter(x -> x.id == id && x.owner != c.me.id).findFirst()
                    .orElseThrow(() -> new Fail(NOT_FOUND, "No such wish"));
            User owner = users.get(w.owner);
            if (owner.blocked.contains(c.me.id)) throw new Fail(CANT_SEND_MESSAGE, "You can't write to this user");
            Msg m = new Msg();
            m.type = new String[]{"wishEat", "wishMusic", "wishMovie", "wishDrink", "wishWalk"}[w.type - 1];
            store(c.me, owner, m);
            deliver(m);
            Map<String, Object> note = o("@id", "n" + nextId++, "@text", c.me.name + " joined your wish",
                    "@userId", c.me.id, "user", user(c.me, owner, true, false, 0));
            owner.notifications.add(note);
            push(owner, "popupNotification", note);
            return o();
        });
        on("wishes/remove", c -> {
            if (!removeWish(c.me)) throw new Fail(NOT_FOUND, "No wish to remove");
            return o();
        });
        on("misc/setNewWishAroundPushes", c -> {
            c.me.wishPushesDisabled = c.b("disabled");
            return o();
        });
    }

    // ---- accounts ----

    @SuppressWarnings("unchecked")
    private static Map<String, Object> section(Call c, String name) {
        Object s = c.body == null ? null : c.body.get(name);
        return s instanceof Map ? (Map<String, Object>) s : null;
    }

    private static String str(Map<String, Object> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v == null || v.toString().trim().isEmpty() ? null : v.toString().trim();
    }

    private Object register(Call c) {
        Map<String, Object> reg = section(c, "reg");
        if (reg == null) throw new Fail(EMPTY_REG_DATA, "No registration data");
        String login = str(reg, "login"), password = str(reg, "password"), name = str(reg, "name");
        if (login == null) throw new Fail(REG_NO_LOGIN, "Enter your e-mail");
        if (!login.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(REG_LOGIN_FORMAT, "This is not an e-mail address");
        if (password == null) throw new Fail(REG_NO_PASSWORD, "Enter a password");
        if (password.length() < 6 || password.contains(" ")) {
            throw new Fail(REG_WRONG_CHARS, "The password needs at least 6 characters and no spaces");
        }
        if (name == null) throw new Fail(REG_NO_NAME, "Enter your name");
        if (!validName(name)) throw new Fail(REG_NAME_WRONG_CHARS, "The name has characters that are not allowed");
        if (byLogin(login) != null) throw new Fail(REG_LOGIN_EXISTS, "This e-mail is already registered");
        User u = newUser(name, reg);
        u.login = login;
        u.password = password;
        return createAccount(c, u);
    }

    /** A new account from the registration data: no points and no paid rights. */
    private User newUser(String name, Map<String, Object> reg) {
        User u = new User();
        u.name = name;
        Object gender = reg == null ? null : reg.get("gender");
        if (!(gender instanceof Number)) throw new Fail(REG_NO_GENDER, "Choose your gender");
        u.gender = ((Number) gender).intValue() == 1 ? 1 : 0;
        u.interestedIn = 1 - u.gender;
        try {
            u.birthday = LocalDate.parse(String.valueOf(reg.get("birthday")));
        } catch (RuntimeException e) {
            throw new Fail(REG_NO_BIRTHDAY, "Enter your birthday");
        }
        if (Period.between(u.birthday, LocalDate.now()).getYears() < 18) throw new Fail(REG_NO_BIRTHDAY, "You must be 18 or older");
        return u;
    }

    private Object createAccount(Call c, User u) {
        u.id = nextId++;
        u.addTime = u.lastActive = System.currentTimeMillis();
        users.put(u.id, u);
        addBuzz("buzzReg", u, null, null, null);
        Object reply = startSession(c, u);
        Map<String, Object> welcome = o("@id", "d" + nextId++, "@type", "freePoints", "@userId", u.id,
                "@message", "Invite your friends and get points for each one who joins.", "@yesText", "OK");
        u.dialogs.add(welcome);
        push(u, "dialog", welcome);
        return reply;
    }

    private Object login(Call c) {
        Map<String, Object> user = section(c, "user");
        String login = str(user, "login"), password = str(user, "password");
        if (login == null || password == null) throw new Fail(EMPTY_LOGIN_DATA, "Enter your e-mail and password");
        User u = byLogin(login);
        if (u == null) throw new Fail(AUTH_NO_LOGIN, "No account with this e-mail");
        if (!u.password.equals(password)) throw new Fail(AUTH_PASSWORD_FAIL, "Wrong password");
        return startSession(c, u);
    }

    /** The Facebook stand-in's token is the account's Facebook id. */
    private Object loginFacebook(Call c) {
        if (c.body == null || !(c.body.containsKey("fbAccessToken") || c.body.containsKey("fbCode"))) {
            throw new Fail(EMPTY_FB_DATA, "No Facebook data");
        }
        String fbId = str(c.body, c.body.containsKey("fbAccessToken") ? "fbAccessToken" : "fbCode");
        if (fbId == null) throw new Fail(WRONG_FB_DATA, "Bad Facebook token");
        for (User u : users.values()) if (!u.removed && fbId.equals(u.fbId)) return startSession(c, u);
        Map<String, Object> reg = fbSignups.computeIfAbsent(fbId, k -> new HashMap<>());
        if (section(c, "reg") != null) reg.putAll(section(c, "reg"));
        String name = str(reg, "name");
        User u = newUser(name == null ? "Facebook user" : name, reg);
        u.fbId = fbId;
        fbSignups.remove(fbId);
        return createAccount(c, u);
    }

    private Object startSession(Call c, User u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        String sid = new java.math.BigInteger(1, b).toString(36);
        sessions.put(sid, u.id);
        c.ex.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; Path=/");
        u.lastActive = System.currentTimeMillis();
        for (Map<String, Object> d : u.dialogs) {
            u.events.removeIf(e -> e[1] == d);
            push(u, "dialog", d);
        }
        Wish own = active().stream().filter(w -> w.owner == u.id).findFirst().orElse(null);
        return o("session", o("@id", sid, "@durationMillis", 30 * DAY), "user", user(u, u, false, true, 0),
                "balance", balance(u), "unreadMessages", o("@count", unread(u)),
                "unreadFlirtBuzz", o("@count", buzz.size() - u.buzzSeen), "serverTime", o("@time", time(System.currentTimeMillis())),
                "inviteFriends", o("@defaultContactsCount", 5, "@smsText", "Join me here", "@pointsPerInvite", 10),
                "downloadApps", o("@pointsPerInstall", 5), "config", config(u),
                "searchLocation", u.city == null ? null : location(u.city), "counters", counters(u),
                "wish", own == null ? null : wish(own, u), "numWishesAround", o("@count", around(u).size()));
    }

    private Map<String, Object> config(User u) {
        return o("@productsVersion", "1", "@priceListVersion", "1", "@citiesVersion", "1", "@maxAudioDurationSec", 60,
                "@recordAudioEnabled", true, "@recordVideoEnabled", true, "@encountersEnabled", true,
                "@wishesEnabled", true, "@wishDuration", 24, "@paidPlanMessagePrice", 0,
                "@newWishAroundPushesDisabled", u.wishPushesDisabled);
    }

    private Object confirm(List<Map<String, Object>> list, String id) {
        if (id == null || !list.removeIf(d -> id.equals(String.valueOf(d.get("@id"))) || id.equals(String.valueOf(d.get("@userId"))))) {
            throw new Fail(NOT_FOUND, "Nothing to confirm");
        }
        return o();
    }

    // ---- profiles and photos ----

    private Object profile(Call c) {
        User u = user(c.l("userId"));
        if (u != c.me && !u.blocked.contains(c.me.id)) {
            Visit v = visits.stream().filter(x -> x.visitor == c.me.id && x.host == u.id).findFirst().orElseGet(Visit::new);
            visits.remove(v);
            v.visitor = c.me.id;
            v.host = u.id;
            v.date = System.currentTimeMillis();
            v.count++;
            visits.add(v);
            u.guestsNew++;
            push(u, "userWatchMe", about(c.me, u));
            pushCounters(u);
        }
        return o("user", user(u, c.me, false, c.b("extendedProfile"), c.i("lastGifts", 0)));
    }

    @SuppressWarnings("unchecked")
    private Object saveProfile(Call c) {
        User me = c.me;
        if (c.p.containsKey("defaultImageId")) {
            Blob b = ownPhoto(me, c.l("defaultImageId"));
            me.photos.remove(b);
            me.photos.add(0, b);
        }
        if (c.s("name") != null) {
            if (!validName(c.s("name"))) throw new Fail(PROFILE_NAME_WRONG_CHARS, "The name has characters that are not allowed");
            me.name = c.s("name");
        }
        if (c.s("birthday") != null) {
            try {
                me.birthday = LocalDate.parse(c.s("birthday"));
            } catch (RuntimeException e) {
                throw new Fail(WRONG_PARAMS, "Bad birthday");
            }
        }
        if (c.p.containsKey("height")) me.height = c.i("height", 0);
        if (c.s("statusText") != null && !c.s("statusText").equals(me.status)) {
            me.status = c.s("statusText");
            me.statusDate = System.currentTimeMillis();
            addBuzz("buzzChangeStatus", me, null, null, me.status);
        }
        if (c.s("extendedProfile") != null) {
            List<Object> fields;
            try {
                fields = (List<Object>) ((Map<String, Object>) Tree.parseJson(c.s("extendedProfile"))).get("fields");
            } catch (RuntimeException e) {
                throw new Fail(WRONG_PARAMS, "Bad extended profile");
            }
            for (Object f : fields == null ? List.of() : fields) {
                Map<String, Object> field = (Map<String, Object>) f;
                String section = str(field, "name"), state = str(field, "state");
                String[] def = Arrays.stream(EXTENDED).filter(s -> s[0].equals(section)).findFirst()
                        .orElseThrow(() -> new Fail(WRONG_PARAMS, "Unknown profile field " + section));
                if (def[2].equals("check") || def[2].equals("combo")) {
                    if (!Arrays.asList(def).subList(3, def.length).contains(state)) throw new Fail(WRONG_PARAMS, "Bad value " + state);
                    if (def[2].equals("combo")) me.ext.keySet().removeIf(k -> k.startsWith(section + "/"));
                    if (def[2].equals("combo") || Boolean.TRUE.equals(field.get("on"))) me.ext.put(section + "/" + state, "on");
                    else me.ext.remove(section + "/" + state);
                } else {
                    String value = str(field, "value");
                    if (value != null && def[2].equals("number") && !value.matches("\\d{1,4}")) {
                        throw new Fail(WRONG_PARAMS, "Not a number: " + value);
                    }
                    if (value == null) me.ext.remove(section);
                    else me.ext.put(section, value);
                }
            }
        }
        return o();
    }

    /** The extended profile's sections: id, caption, type, then the value ids of check/combo. */
    static final String[][] EXTENDED = {
            {"smoking", "Smoking", "combo", "no", "sometimes", "yes"},
            {"languages", "Languages", "check", "english", "german", "french", "spanish"},
            {"weight", "Weight, kg", "number"},
            {"job", "Occupation", "text"}};

    private Map<String, Object> extended(User u) {
        List<Object> fields = new ArrayList<>();
        for (String[] def : EXTENDED) {
            List<Object> values = new ArrayList<>();
            boolean on = false;
            if (def.length > 3) {
                for (int i = 3; i < def.length; i++) {
                    boolean set = u.ext.containsKey(def[0] + "/" + def[i]);
                    on |= set;
                    values.add(o("@id", def[i], "@on", set, "@value", def[i]));
                }
            } else {
                on = u.ext.containsKey(def[0]);
                values.add(o("@id", def[0], "@on", on, "@value", u.ext.getOrDefault(def[0], "")));
            }
            fields.add(o("@id", def[0], "@on", on, "@caption", def[1], "@type", def[2], "value", values));
        }
        return o("@version", "1", "field", fields);
    }

    private Object uploadPhoto(Call c) {
        Blob b = upload(c, true);
        for (Blob p : c.me.photos) {
            if (Arrays.equals(p.data, b.data)) {
                blobs.remove(b.id);
                throw new Fail(UPLOAD_IMAGE_DUPLICATE, "You have already uploaded this photo");
            }
        }
        if (c.me.photos.size() >= 20) {
            blobs.remove(b.id);
            throw new Fail(UPLOAD_TOO_MANY_IMAGES, "You have too many photos");
        }
        c.me.photos.add(b);
        addBuzz("buzzAddPhoto", c.me, b, null, null);
        return o("photo", image(b));
    }

    /** Keeps the request's file; an image must be JPEG, PNG, GIF or WebP. */
    private Blob upload(Call c, boolean image) {
        if (c.file == null || c.file.data.length == 0) throw new Fail(UPLOAD_NO_FILE, "No file");
        byte[] d = c.file.data;
        String mime = c.file.mime;
        if (image) {
            mime = d.length > 3 && (d[0] & 0xff) == 0xFF && (d[1] & 0xff) == 0xD8 ? "image/jpeg"
                    : d.length > 8 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G' ? "image/png"
                    : d.length > 6 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F' ? "image/gif"
                    : d.length > 12 && d[8] == 'W' && d[9] == 'E' && d[10] == 'B' && d[11] == 'P' ? "image/webp" : null;
            if (mime == null) throw new Fail(UPLOAD_NOT_IMAGE, "This file is not an image");
        }
        return blob(c.me.id, mime, c.file.fileName, d);
    }

    private Blob blob(long owner, String mime, String name, byte[] data) {
        Blob b = new Blob();
        b.id = nextId++;
        b.owner = owner;
        b.mime = mime == null ? "application/octet-stream" : mime;
        b.name = name;
        b.data = data;
        blobs.put(b.id, b);
        return b;
    }

    private Blob ownPhoto(User me, long id) {
        return me.photos.stream().filter(b -> b.id == id).findFirst().orElseThrow(() -> new Fail(NOT_FOUND, "No such photo"));
    }

    private Blob ownBlob(User me, long id) {
        Blob b = blobs.get(id);
        if (b == null || b.owner != me.id) throw new Fail(NOT_FOUND, "No such file");
        return b;
    }

    private Blob photoOf(long userId, long imageId) {
        return ownPhoto(user(userId), imageId);
    }

    // ---- search and feeds ----

    private Object search(Call c) {
        User me = c.me;
        int gender = c.i("gender", 3), from = c.i("ageFrom", 0), to = c.i("ageTo", 200);
        String interestedIn = c.s("interestedIn"), type = c.p.getOrDefault("searchType", "default");
        boolean online = c.b("online"), withPhoto = c.b("withPhoto");
        Long cityId = c.p.containsKey("cityId") ? c.l("cityId") : null;
        long now = System.currentTimeMillis();
        List<User> found = users.values().stream().filter(u -> visible(u) && u != me && !blocks(me, u)
                && (interestedIn == null || u.gender == ("male".equals(interestedIn) ? 1 : 0))
                && (gender == 3 || u.interestedIn == 3 || u.interestedIn == gender)
                && age(u) >= from && age(u) <= to
                && (!online || "online".equals(online(u))) && (!withPhoto || !u.photos.isEmpty())
                && (cityId == null || u.city != null && u.city.id == cityId)
                && (!type.equals("new") || now - u.addTime < 30 * DAY))
                .collect(Collectors.toList());
        Comparator<User> order = type.equals("topLiked")
                ? Comparator.comparingLong(u -> -users.values().stream().filter(x -> x.liked.contains(u.id)).count())
                : type.equals("new") ? Comparator.comparingLong(u -> -u.addTime) : Comparator.comparingLong(u -> -u.lastActive);
        found.sort(order);
        List<Object> list = new ArrayList<>();
        for (User u : found) list.add(user(u, me, false, false, 0));
        return o("users", paged(list, c, "user"));
    }

    private void addBuzz(String kind, User u, Blob photo, GiftSent gift, String status) {
        Buzz b = new Buzz();
        b.kind = kind;
        b.user = u.id;
        b.date = System.currentTimeMillis();
        b.photo = photo;
        b.gift = gift;
        b.status = status;
        buzz.add(b);
        for (User other : users.values()) if (other != u) push(other, "newBuzz", o("@count", buzz.size() - other.buzzSeen));
    }

    @SuppressWarnings("unchecked")
    private Object flirtbuzz(Call c) {
        User me = c.me;
        int gender = c.i("gender", 3), from = c.i("ageFrom", 0), to = c.i("ageTo", 200), groupSize = c.i("groupSize", 1);
        boolean photosOnly = "photos".equals(c.s("filter")), group = c.b("group");
        List<Map<String, Object>> items = new ArrayList<>();
        List<Buzz> heads = new ArrayList<>();
        for (int i = buzz.size() - 1; i >= 0; i--) {
            Buzz b = buzz.get(i);
            User u = users.get(b.user);
            // gender is the viewer's own (the app's SearchPrefs): the feed is of those interested in it
            if (!visible(u) || blocks(me, u) || (gender != 3 && u.interestedIn != 3 && u.interestedIn != gender) || age(u) < from || age(u) > to
                    || (photosOnly && !b.kind.equals("buzzAddPhoto")) || (b.photo != null && b.photo.removed)) {
                continue;
            }
            Buzz head = heads.isEmpty() ? null : heads.get(heads.size() - 1);
            String list = b.photo != null ? "photo" : b.gift != null ? "gift" : null;
            Object part = b.photo != null ? image(b.photo) : b.gift != null ? giftMessage(b.gift, me, true) : null;
            if (group && list != null && head != null && head.kind.equals(b.kind) && head.user == b.user
                    && ((List<?>) items.get(items.size() - 1).get(list)).size() < groupSize) {
                Map<String, Object> t = items.get(items.size() - 1);
                ((List<Object>) t.get(list)).add(part);
                t.put("@groupSize", ((List<?>) t.get(list)).size());
                continue;
            }
            Map<String, Object> t = o("@date", time(b.date), "@groupSize", 1, "@status", b.status,
                    "@distance", distance(me, u), "user", user(u, me, true, false, 0),
                    "gotoLink", b.kind.equals("buzzLookAtMeLeader") ? "meet24://lookatme" : null);
            if (list != null) t.put(list, new ArrayList<>(List.of(part)));
            items.add(t);
            heads.add(b);
        }
        int offset = Math.min(c.i("offset", 0), items.size()), end = Math.min(items.size(), offset + c.i("count", 20));
        if (offset == 0) me.buzzSeen = buzz.size();
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response status=\"ok\"><buzzList hasMore=\"")
                .append(end < items.size()).append("\" total=\"").append(items.size()).append("\">");
        for (int i = offset; i < end; i++) Tree.element(sb, heads.get(i).kind, items.get(i));
        return new Xml(sb.append("</buzzList></response>").toString());
    }

    private Object updateLocation(Call c) {
        City city;
        if (c.p.containsKey("cityId")) {
            long id = c.l("cityId");
            city = cities.stream().filter(x -> x.id == id).findFirst().orElseThrow(() -> new Fail(NOT_FOUND, "No such city"));
            c.me.lat = city.lat;
            c.me.lon = city.lon;
        } else {
            try {
                c.me.lat = Double.parseDouble(c.s("latitude"));
                c.me.lon = Double.parseDouble(c.s("longitude"));
            } catch (RuntimeException e) {
                throw new Fail(WRONG_PARAMS, "Bad coordinates");
            }
            city = cities.stream().min(Comparator.comparingDouble(x -> km(c.me.lat, c.me.lon, x.lat, x.lon))).get();
        }
        c.me.city = city;
        return o("userLocation", o("country", o("@name", city.country), "region", o("@name", city.region),
                "city", o("@name", city.name)));
    }

    // ---- chat ----

    private Object contacts(Call c) {
        Map<Long, List<Msg>> byContact = new LinkedHashMap<>();
        for (Msg m : messages) {
            if (seen(m, c.me)) byContact.computeIfAbsent(m.from == c.me.id ? m.to : m.from, k -> new ArrayList<>()).add(m);
        }
        List<Object> list = byContact.entrySet().stream().filter(e -> visible(users.get(e.getKey())))
                .sorted(Comparator.comparingLong(e -> -e.getValue().get(e.getValue().size() - 1).date)).map(e -> {
                    Map<String, Object> t = user(users.get(e.getKey()), c.me, false, false, 0);
                    t.put("@totalMessages", e.getValue().size());
                    t.put("@newMessagesCount", e.getValue().stream().filter(m -> m.to == c.me.id && !m.read).count());
                    t.put("@lastMessage", time(e.getValue().get(e.getValue().size() - 1).date));
                    return t;
                }).collect(Collectors.toList());
        return o("contacts", paged(list, c, "contact"));
    }

    /** Whether a user sees a message: not deleted on their side, and a paid one only once paid. */
    private static boolean seen(Msg m, User u) {
        return m.from == u.id ? !m.hiddenFrom : m.to == u.id && !m.hiddenTo && !m.notPaid;
    }

    private List<Msg> conversation(User me, User other) {
        return messages.stream().filter(m -> seen(m, me) && (m.from == other.id || m.to == other.id)).collect(Collectors.toList());
    }

    /** Opening a conversation reads it: its unread incoming messages are marked read, and the other one hears of it. */
    private void readChat(User me, User other) {
        boolean changed = false;
        for (Msg m : conversation(me, other)) {
            if (m.to == me.id && !m.read) {
                m.read = true;
                m.readDate = System.currentTimeMillis();
                changed = true;
            }
        }
        if (changed) push(other, "contactReadChat", o("@contactId", me.id));
    }

    private int unread(User u) {
        return (int) messages.stream().filter(m -> m.to == u.id && !m.read && seen(m, u)).count();
    }

    private Object media(Call c, String kind) {
        Msg m = new Msg();
        m.type = kind;
        m.file = upload(c, false);
        if (m.file.mime.equals("application/octet-stream")) m.file.mime = kind + "/mp4";
        return send(c.me, user(c.l("contactId")), m, 0);
    }

    /**
     * Sends a message: blocked senders are refused; past FREE_NEW_CHATS new conversations the
     * message waits for a captcha; a message paid for with pfp points waits, unpaid, for the points.
     */
    private Object send(User me, User to, Msg m, int pfp) {
        if (to == me) throw new Fail(WRONG_PARAMS, "You can't write to yourself");
        if (to.blocked.contains(me.id)) throw new Fail(CANT_SEND_MESSAGE, "You can't write to this user");
        boolean newChat = messages.stream().noneMatch(x -> x.from == me.id && x.to == to.id || x.from == to.id && x.to == me.id);
        if (newChat && me.newChats >= FREE_NEW_CHATS) {
            m.from = me.id;
            m.to = to.id;
            me.pending = m;
            boolean audio = "audio".equals(m.type), video = "video".equals(m.type);
            throw new Fail(CAPTCHA_NEED, "Confirm that you are not a robot", o("contactId", to.id,
                    "attachmentId", m.file == null || audio || video ? null : m.file.id,
                    "audioMeta", audio ? m.file.name : null, "videoMeta", video ? m.file.name : null));
        }
        if (newChat) me.newChats++;
        store(me, to, m);
        if (pfp > 0) {
            m.price = pfp;
            if (me.points < pfp) {
                m.notPaid = true;
                throw new Fail(SERVICE_NOT_PAID, null, o("message", message(m, me)));
            }
            me.points -= pfp;
        }
        deliver(m);
        return o("message", message(m, me));
    }

    private void store(User me, User to, Msg m) {
        m.id = nextId++;
        m.from = me.id;
        m.to = to.id;
        m.date = System.currentTimeMillis();
        messages.add(m);
    }

    private void deliver(Msg m) {
        User to = users.get(m.to), from = users.get(m.from);
        push(to, "newMessage", o("contactId", m.from, "message", message(m, to), "contact", user(from, to, true, false, 0),
                "unreadMessages", o("@count", unread(to)),
                "contactUnreadMessages", o("@count", conversation(to, from).stream().filter(x -> x.to == to.id && !x.read).count())));
    }

    private Object verifyCaptcha(Call c) {
        if (c.s("token") == null) throw new Fail(WRONG_PARAMS, "No captcha token");
        User to = user(c.l("contactId"));
        Msg m = c.me.pending != null && c.me.pending.to == to.id ? c.me.pending : new Msg();
        if (m != c.me.pending) {
            if (c.s("giphyId") != null) {
                m.type = "giphy";
                m.text = c.s("giphyId");
            } else if (c.p.containsKey("attachmentId")) {
                m.file = ownBlob(c.me, c.l("attachmentId"));
            } else {
                throw new Fail(NOT_FOUND, "Nothing waits for this captcha");
            }
        }
        c.me.pending = null;
        c.me.newChats = 0;
        send(c.me, to, m, 0);
        return o();
    }

    // ---- likes, encounters ----

    private User other(Call c) {
        User u = user(c.l("userId"));
        if (u == c.me) throw new Fail(WRONG_PARAMS, "That is you");
        return u;
    }

    private Boolean vote(long from, long to) {
        for (Vote v : votes) if (v.from == from && v.to == to) return v.yes;
        return null;
    }

    private Object vote(Call c) {
        User u = other(c);
        String choice = c.s("wantDate");
        if (!"yes".equals(choice) && !"no".equals(choice)) throw new Fail(WRONG_PARAMS, "Vote yes or no");
        votes.removeIf(v -> v.from == c.me.id && v.to == u.id);
        Vote v = new Vote();
        v.from = c.me.id;
        v.to = u.id;
        v.yes = choice.equals("yes");
        v.date = System.currentTimeMillis();
        votes.add(v);
        if (!v.yes) return o();
        u.encLikesNew++;
        pushCounters(u);
        if (!Boolean.TRUE.equals(vote(u.id, c.me.id)) || matches.stream().anyMatch(m -> m.a == u.id && m.b == c.me.id)) {
            return o();
        }
        Match m = new Match();
        m.id = nextId++;
        m.a = u.id;
        m.b = c.me.id;
        m.date = v.date;
        m.openDate = v.date + 24 * HOUR;
        matches.add(m);
        for (User x : new User[]{u, c.me}) {
            x.matchesNew++;
            Map<String, Object> e = match(m, x, true);
            e.put("avatar", o("@avatarUrl", avatar(users.get(m.a == x.id ? m.b : m.a))));
            push(x, "encounterMatch", e);
            pushCounters(x);
        }
        return o("voteResult", o("message", "You and " + u.name + " want a date with each other!"));
    }

    private boolean open(Match m, User viewer) {
        return System.currentTimeMillis() >= m.openDate || m.paid.contains(viewer.id);
    }

    private Map<String, Object> match(Match m, User viewer, boolean xml) {
        User other = users.get(m.a == viewer.id ? m.b : m.a);
        return o("@matchId", m.id, "@date", time(m.date), "@openDate", time(m.openDate), "@gender", other.gender,
                "user", open(m, viewer) ? user(other, viewer, xml, false, 0) : null);
    }

    // ---- gifts and points ----

    private Object orderGift(Call c) {
        User to = other(c);
        long id = c.l("giftId");
        Gift g = gifts.stream().filter(x -> x.id == id).findFirst().orElseThrow(() -> new Fail(NOT_FOUND, "No such gift"));
        pay(c.me, g.cost);
        GiftSent s = new GiftSent();
        s.from = c.me.id;
        s.to = to.id;
        s.gift = g;
        s.date = System.currentTimeMillis();
        giftsSent.add(s);
        Msg m = new Msg();
        m.type = "gift";
        m.file = g.image;
        store(c.me, to, m);
        deliver(m);
        to.presentsNew++;
        push(to, "sentGift", o("@date", time(s.date), "gift", giftMessage(s, to, true)));
        pushCounters(to);
        addBuzz("buzzSentGift", c.me, null, s, null);
        return o("balance", balance(c.me));
    }

    /** Takes points for something that costs them; short of them, PAYMENT_NO_MONEY. */
    private void pay(User u, int cost) {
        if (u.points < cost) throw new Fail(PAYMENT_NO_MONEY, "Not enough points");
        u.points -= cost;
    }

    private Service service(String name) {
        return services.stream().filter(s -> s.name.equals(name)).findFirst().get();
    }

    private Object orderService(Call c) {
        long id = c.l("id");
        Service s = services.stream().filter(x -> x.id == id).findFirst().orElseThrow(() -> new Fail(NOT_FOUND, "No such service"));
        if (s.duration == 0 && !s.name.equals("lookAtMe")) throw new Fail(WRONG_PARAMS, s.name + " is paid where it is used");
        pay(c.me, s.cost);
        if (s.name.equals("lookAtMe")) {
            int top = users.values().stream().filter(u -> u != c.me).mapToInt(u -> u.bids).max().orElse(0);
            c.me.bids += s.cost;
            if (c.me.bids > top) addBuzz("buzzLookAtMeLeader", c.me, null, null, null);
        } else {
            long now = System.currentTimeMillis();
            c.me.rights.put(s.name, Math.max(now, c.me.rights.getOrDefault(s.name, now)) + s.duration * 30 * DAY);
        }
        push(c.me, "serviceOrdered", o("@serviceName", s.name));
        return o("balance", balance(c.me));
    }

    /**
     * The store-purchase check. A store purchase can't be verified here, so it answers not
     * accepted unless acceptStorePurchases is set; then it credits the product's points (or the
     * months of a subscription's right) once per purchase token.
     */
    private Object storePurchase(Call c) {
        String productId = c.s("productId"), token = c.s("purchaseToken");
        Product p = java.util.stream.Stream.concat(products.stream(), subscriptions.stream())
                .filter(x -> x.productId.equals(productId)).findFirst().orElseThrow(() -> new Fail(WRONG_PARAMS, "Unknown product"));
        User to = c.p.containsKey("userId") && c.l("userId") > 0 ? user(c.l("userId")) : c.me;
        String status;
        if (!acceptStorePurchases || token == null) {
            status = "notAccepted";
        } else if (!usedPurchaseTokens.add(token)) {
            status = "duplicate";
        } else {
            status = "accepted";
            if (p.months > 0) {
                long now = System.currentTimeMillis();
                to.rights.put(p.service, Math.max(now, to.rights.getOrDefault(p.service, now)) + p.months * 30 * DAY);
                push(to, "serviceOrdered", o("@serviceName", p.service));
            } else {
                to.points += p.points;
                push(to, "purchasePoints", o("@date", time(System.currentTimeMillis()), "@points", to.points,
                        "@message", to == c.me ? p.points + " points added" : c.me.name + " gave you " + p.points + " points",
                        "user", to == c.me ? null : user(c.me, to, true, false, 0)));
            }
        }
        return o("addMoneyAnswer", o("@status", status), "balance", balance(c.me));
    }

    private Map<String, Object> buy() {
        return o("@version", "1", "BuyPoints", products.stream().map(p -> o("@productId", p.productId, "@plan", p.plan,
                "@cost", p.cost, "@points", p.points, "bonus", p.bonus == null ? null : List.of(p.bonus)))
                .collect(Collectors.toList()));
    }

    // ---- wishes ----

    private List<Wish> active() {
        long now = System.currentTimeMillis();
        return wishes.stream().filter(w -> w.validThru > now && visible(users.get(w.owner))).collect(Collectors.toList());
    }

    private List<Wish> around(User me) {
        return active().stream().filter(w -> w.owner != me.id && near(users.get(w.owner), me)
                && !blocks(me, users.get(w.owner))).collect(Collectors.toList());
    }

    /** Within 100 km; a user with no location is near everyone. */
    private boolean near(User a, User b) {
        Long d = distance(a, b);
        return d == null || d < 100_000;
    }

    private boolean removeWish(User me) {
        for (Wish w : active()) {
            if (w.owner == me.id) {
                wishes.remove(w);
                for (User u : users.values()) if (u != me && near(u, me)) push(u, "removeWish", o("wish", wish(w, u)));
                return true;
            }
        }
        return false;
    }

    // ---- reply parts ----

    /**
     * A user as UserProfile reads it.
     * The viewer's own profile carries its rights and counters.
     */
    private Map<String, Object> user(User u, User viewer, boolean xml, boolean extended, int lastGifts) {
        Map<String, Object> t = o("@userId", u.id, "@name", u.name, "@gender", u.gender,
                "@interestedIn", u.interestedIn == 1 ? "male" : u.interestedIn == 0 ? "female" : "both",
                "@avatarUrl", avatar(u), "@bigAvatarUrl", avatar(u),
                "@location", u.city == null ? "<N/A>" : u.city.name + ", " + u.city.country,
                "@distance", viewer == u ? null : distance(viewer, u),
                "@birthday", u.birthday == null ? null : u.birthday.toString(),
                "@height", u.height, "@aboutMe", u.aboutMe,
                "@onlineStatus", online(u), "@lastVisit", time(u.lastActive), "@addTime", time(u.addTime),
                "@photosCount", u.photos.size(), "@giftsCount", giftsSent.stream().filter(g -> g.to == u.id).count(),
                "@premium", u.has("premium"), "@rating", u.bids, "@lookAtMeBadge", u.bids > 0 ? 1 : 0,
                "status", u.status == null ? null : o("$", u.status, "@date", time(u.statusDate)),
                "photos", o("photo", u.photos.stream().map(this::image).collect(Collectors.toList())),
                "likes", o("@count", users.values().stream().filter(x -> x.liked.contains(u.id)).count(),
                        "@liked", viewer.liked.contains(u.id)));
        if (viewer != u) {
            t.put("@myFavourite", viewer.favourites.contains(u.id));
            t.put("@inBlackList", viewer.blocked.contains(u.id));
        } else {
            for (String right : new String[]{"viewGuests", "viewWhoFavMe", "viewWhoLikesMe", "viewLikers"}) {
                t.put("@" + right, u.has(right));
            }
            t.put("tariffPlan", o("@name", "admobTariff", "@active", u.has("admobTariff")));
            t.put("deletedPhotos", o("deletedPhoto", u.deletedPhotos.stream().map(this::image).collect(Collectors.toList())));
        }
        if (extended || viewer == u) {
            // a profile shown in full (the own one, or another user's details) carries its counts
            Map<String, Object> counters = counters(u);
            t.put("counters", o("@guests", counters.get("@guests"), "@favsMe", counters.get("@favsMe"),
                    "@likers", counters.get("@likers")));
            t.put("extendedProfile", extended(u));
        }
        if (lastGifts > 0) t.put("gifts", o("gift", giftsOf(u, lastGifts)));
        return t;
    }

    private String avatar(User u) {
        return u.photos.isEmpty() ? "" : url(u.photos.get(0));
    }

    private static String online(User u) {
        long idle = System.currentTimeMillis() - u.lastActive;
        return !u.paused && idle < 10 * 60_000 ? "online" : idle < DAY ? "recently" : "offline";
    }

    private Map<String, Object> about(User u, User viewer) {
        return o("@date", time(System.currentTimeMillis()), "user", user(u, viewer, true, false, 0), "avatar", o("@avatarUrl", avatar(u)));
    }

    private Map<String, Object> counters(User u) {
        long id = u.id;
        return o("@ts", System.currentTimeMillis(), "@notifications", u.notifications.size(), "@notificationsNew", u.notifications.size(),
                "@guests", visits.stream().filter(v -> v.host == id).count(), "@guestsNew", u.guestsNew,
                "@favsMe", users.values().stream().filter(x -> x.favourites.contains(id)).count(), "@favsMeNew", u.favsMeNew,
                "@presents", giftsSent.stream().filter(g -> g.to == id).count(), "@presentsNew", u.presentsNew,
                "@likers", users.values().stream().filter(x -> x.liked.contains(id)).count(), "@likersNew", u.likersNew,
                "@encMatches", matches.stream().filter(m -> m.a == id || m.b == id).count(), "@encMatchesNew", u.matchesNew,
                "@encLikes", votes.stream().filter(v -> v.to == id && v.yes).count(), "@encLikesNew", u.encLikesNew);
    }

    private Map<String, Object> balance(User u) {
        return o("@points", u.points, "@unavailable", false);
    }

    private Map<String, Object> image(Blob b) {
        return o("@id", b.id, "@url", url(b), "@thumbUrl", url(b), "@fullUrl", url(b), "@pending", false,
                "@removed", b.removed, "@commentsDisabled", b.commentsDisabled, "@commentsCount", b.comments.size());
    }

    private String url(Blob b) {
        return base + "/files/" + b.id;
    }

    private Map<String, Object> comment(Comment cm, User viewer) {
        return o("@id", cm.id, "@time", time(cm.time), "user", user(users.get(cm.author), viewer, false, false, 0), "text", cm.text);
    }

    private Map<String, Object> message(Msg m, User viewer) {
        boolean income = m.to == viewer.id, audio = "audio".equals(m.type), video = "video".equals(m.type);
        Map<String, Object> media = m.file == null ? null : o("@id", m.file.id, "@url", url(m.file),
                "@durationSec", mp4Seconds(m.file.data), "@sizeBytes", m.file.data.length);
        if (video) media.put("@previewUrl", "");
        return o("@id", m.id, "@direction", income ? "income" : "outcome", "@type", m.type, "@date", time(m.date),
                "text", m.text, "@readStatus", income || m.checked ? (m.read ? "read" : "unread") : null,
                "@readDate", m.read && (income || m.checked) ? time(m.readDate) : null,
                "attachedFile", m.file == null || audio || video ? null : image(m.file),
                "attachedAudio", audio ? media : null, "attachedVideo", video ? media : null, "@notPaid", m.notPaid ? true : null);
    }

    /** The duration an MP4 file's movie header gives, in seconds (0 when there is none). */
    static int mp4Seconds(byte[] d) {
        for (int i = 4; i + 24 < d.length; i++) {
            if (d[i] == 'm' && d[i + 1] == 'v' && d[i + 2] == 'h' && d[i + 3] == 'd' && d[i + 4] == 0) {
                long scale = int32(d, i + 16), duration = int32(d, i + 20);
                return scale == 0 ? 0 : (int) (duration / scale);
            }
        }
        return 0;
    }

    private static long int32(byte[] d, int i) {
        return (d[i] & 0xffL) << 24 | (d[i + 1] & 0xff) << 16 | (d[i + 2] & 0xff) << 8 | (d[i + 3] & 0xff);
    }

    private Map<String, Object> giftMessage(GiftSent s, User viewer, boolean xml) {
        return o("@sendDate", time(s.date), "user", user(users.get(s.from), viewer, xml, false, 0), "image", image(s.gift.image));
    }

    private List<Object> giftsOf(User u, int limit) {
        List<Object> list = new ArrayList<>();
        for (int i = giftsSent.size() - 1; i >= 0 && list.size() < limit; i--) {
            if (giftsSent.get(i).to == u.id && visible(users.get(giftsSent.get(i).from))) list.add(giftMessage(giftsSent.get(i), u, false));
        }
        return list;
    }

    private Map<String, Object> wish(Wish w, User viewer) {
        return o("@id", w.id, "@type", w.type, "@validThru", time(w.validThru), "owner", user(users.get(w.owner), viewer, false, false, 0));
    }

    private Map<String, Object> location(City x) {
        return o("@countryId", x.countryId, "@countryName", x.country, "@regionId", x.regionId, "@regionName", x.region,
                "@regionShortName", x.regionShort, "@cityId", x.id, "@cityName", x.name);
    }

    private static List<Object> named(List<City> list, java.util.function.ToLongFunction<City> id,
                                      java.util.function.Function<City, String> name) {
        Map<Long, Object> out = new LinkedHashMap<>();
        for (City x : list) out.putIfAbsent(id.applyAsLong(x), o("@id", id.applyAsLong(x), "@name", name.apply(x)));
        return new ArrayList<>(out.values());
    }

    private List<Object> usersWhere(java.util.function.Predicate<User> p, User viewer) {
        return users.values().stream().filter(u -> visible(u) && u != viewer && p.test(u))
                .map(u -> user(u, viewer, false, false, 0)).collect(Collectors.toList());
    }

    /**
     * The users who did something to the viewer, the latest first (the clients mark the first ones,
     * as many as are new, as new); when gives the time it was done, or null.
     */
    private List<Object> latestFirst(java.util.function.Function<User, Long> when, User viewer) {
        return users.values().stream().filter(u -> visible(u) && u != viewer && when.apply(u) != null)
                .sorted(Comparator.comparingLong((User u) -> -when.apply(u)))
                .map(u -> user(u, viewer, false, false, 0)).collect(Collectors.toList());
    }

    /** A list page by page/perPage (pages count from 1). */
    private static Map<String, Object> paged(List<?> all, Call c, String item) {
        int perPage = Math.max(1, c.i("perPage", 20));
        return page(all, (Math.max(1, c.i("page", 1)) - 1) * perPage, perPage, item);
    }

    private static Map<String, Object> page(List<?> all, int from, int count, String item) {
        int a = Math.min(Math.max(0, from), all.size()), b = Math.min(all.size(), a + Math.max(0, count));
        return o("@total", all.size(), "@count", b - a, "@hasMore", b < all.size(), item, new ArrayList<Object>(all.subList(a, b)));
    }

    // ---- helpers ----

    private User user(long id) {
        User u = users.get(id);
        if (!visible(u)) throw new Fail(USER_NOT_FOUND, "The user was deleted or not found");
        return u;
    }

    private static boolean visible(User u) {
        return u != null && !u.removed;
    }

    private static boolean blocks(User a, User b) {
        return a.blocked.contains(b.id) || b.blocked.contains(a.id);
    }

    private User byLogin(String login) {
        if (login == null) return null;
        return users.values().stream().filter(u -> !u.removed && login.equalsIgnoreCase(u.login)).findFirst().orElse(null);
    }

    private static boolean validName(String name) {
        return name.matches("[\\p{L}][\\p{L} .'-]{0,39}");
    }

    private static int age(User u) {
        return u.birthday == null ? 0 : Period.between(u.birthday, LocalDate.now()).getYears();
    }

    static String time(long millis) {
        return TIME.format(Instant.ofEpochMilli(millis));
    }

    /** In metres, as the app reads it. */
    private static Long distance(User a, User b) {
        if (Double.isNaN(a.lat) || Double.isNaN(b.lat)) return null;
        return Math.round(km(a.lat, a.lon, b.lat, b.lon) * 1000);
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ---- catalog and demo data ----

    /** A 64x64 opaque brown PNG and a 1x1 GIF: the pictures of gifts, gifs and demo photos. */
    static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAIAAAAlC+aJAAAAT0lEQVR42u3PQQkAAAgEsOvq3yZ2NoJvYbACy3S9FgEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQGBywK+M+E8mF8kYgAAAABJRU5ErkJggg==");
    static final byte[] GIF = java.util.Base64.getDecoder().decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==");

    private void catalog() {
        Object[][] places = {
                {100L, "Los Angeles", 10L, "California", "CA", 1L, "United States", 34.05, -118.24},
                {101L, "San Francisco", 10L, "California", "CA", 1L, "United States", 37.77, -122.42},
                {110L, "New York", 11L, "New York", "NY", 1L, "United States", 40.71, -74.01},
                {200L, "Berlin", 20L, "Berlin", "", 2L, "Germany", 52.52, 13.40},
                {210L, "Munich", 21L, "Bavaria", "", 2L, "Germany", 48.14, 11.58},
                {300L, "London", 30L, "England", "", 3L, "United Kingdom", 51.51, -0.13},
                {301L, "Manchester", 30L, "England", "", 3L, "United Kingdom", 53.48, -2.24}};
        for (Object[] p : places) {
            City x = new City();
            x.id = (Long) p[0];
            x.name = (String) p[1];
            x.regionId = (Long) p[2];
            x.region = (String) p[3];
            x.regionShort = (String) p[4];
            x.countryId = (Long) p[5];
            x.country = (String) p[6];
            x.lat = (Double) p[7];
            x.lon = (Double) p[8];
            cities.add(x);
        }
        Object[][] priced = {{1, "viewGuests", 1, 50}, {2, "viewWhoFavMe", 1, 50}, {3, "viewLikers", 1, 50},
                {4, "viewWhoLikesMe", 1, 50}, {5, "premium", 1, 300}, {6, "admobTariff", 1, 100},
                {7, "checkMessageRead", 0, 5}, {8, "openWantDateMatch", 0, 10},
                {9, "lookAtMe", 0, 10}, {10, "lookAtMe", 0, 50}, {11, "lookAtMe", 0, 100}};
        for (Object[] p : priced) {
            Service s = new Service();
            s.id = (Integer) p[0];
            s.name = (String) p[1];
            s.duration = (Integer) p[2];
            s.units = s.duration > 0 ? "month" : "";
            s.cost = (Integer) p[3];
            s.sortKey = (Integer) p[0];
            services.add(s);
        }
        Object[][] packs = {{"points_100", 100, "$0.99", "", null}, {"points_600", 600, "$4.99", "-16%", "+100 bonus points"},
                {"points_1500", 1500, "$9.99", "-33%", "+500 bonus points"}};
        for (Object[] p : packs) {
            Product x = new Product();
            x.productId = (String) p[0];
            x.points = (Integer) p[1];
            x.cost = (String) p[2];
            x.plan = (String) p[3];
            x.bonus = (String) p[4];
            products.add(x);
        }
        Object[][] plans = {{"premium_1m", 1, "$9.99", "", "$0.33", "premium"}, {"premium_3m", 3, "$24.99", "-16%", "$0.28", "premium"},
                {"premium_6m", 6, "$39.99", "-33%", "$0.22", "premium"}, {"noads_1m", 1, "$1.99", "", "$0.07", "admobTariff"},
                {"noads_6m", 6, "$7.99", "-33%", "$0.04", "admobTariff"}, {"guests_1m", 1, "$1.99", "1 month", "$0.07", "viewGuests"},
                {"favme_1m", 1, "$1.99", "1 month", "$0.07", "viewWhoFavMe"}, {"likers_1m", 1, "$1.99", "1 month", "$0.07", "viewLikers"},
                {"likesme_1m", 1, "$1.99", "1 month", "$0.07", "viewWhoLikesMe"}};
        for (Object[] p : plans) {
            Product x = new Product();
            x.productId = (String) p[0];
            x.months = (Integer) p[1];
            x.cost = (String) p[2];
            x.plan = (String) p[3];
            x.perDay = (String) p[4];
            x.service = (String) p[5];
            subscriptions.add(x);
        }
        int[] costs = {5, 10, 20, 50, 100};
        for (int cost : costs) {
            Gift g = new Gift();
            g.id = gifts.size() + 1;
            g.cost = cost;
            g.image = blob(0, "image/png", "gift" + g.id + ".png", PNG);
            gifts.add(g);
        }
        for (String id : new String[]{"wave", "heart", "laugh"}) gifs.put(id, blob(0, "image/gif", id + ".gif", GIF));
    }

    /**
     * Maintenance as the operators switch it: while on, every call fails with UNDER_MAINTENANCE
     * and the polls held open are told serverUnderMaintenance.
     */
    public synchronized void setMaintenance(boolean on) {
        maintenance = on;
        notifyAll();
    }

    /**
     * A dialog the operators send to a user (the attributes api.model.PopupData reads: @id, @type,
     * @message, @yesText, @noText, @link, and action rows): it reaches the user's next poll and
     * comes again at each login until the app confirms it.
     */
    public synchronized void sendDialog(String login, Map<String, Object> dialog) {
        User u = byLogin(login);
        u.dialogs.add(dialog);
        push(u, "dialog", dialog);
    }

    /** A few demo users (password "demo123"), so that search, feeds and encounters have results. */
    public synchronized void seedDemoUsers() {
        Object[][] demo = {
                {"Anna", 0, 1, "1995-03-10", 200L, true, 0L},
                {"Maria", 0, 1, "1988-07-21", 300L, false, 3 * DAY},
                {"Olga", 0, 3, "2001-01-05", 210L, true, 2 * HOUR},
                {"Peter", 1, 0, "1990-11-30", 200L, true, 0L},
                {"John", 1, 0, "1979-05-14", 110L, false, 5 * DAY},
                {"Alex", 1, 1, "1998-09-09", 101L, true, 0L}};
        for (Object[] d : demo) {
            User u = new User();
            u.name = (String) d[0];
            u.login = u.name.toLowerCase() + "@example.com";
            u.password = "demo123";
            u.gender = (Integer) d[1];
            u.interestedIn = (Integer) d[2];
            u.birthday = LocalDate.parse((String) d[3]);
            long cityId = (Long) d[4];
            u.city = cities.stream().filter(x -> x.id == cityId).findFirst().get();
            u.lat = u.city.lat;
            u.lon = u.city.lon;
            u.aboutMe = "Hi, I'm " + u.name + " from " + u.city.name + ".";
            u.id = nextId++;
            u.addTime = System.currentTimeMillis() - 40 * DAY;
            u.lastActive = System.currentTimeMillis() - (Long) d[6];
            users.put(u.id, u);
            addBuzz("buzzReg", u, null, null, null);
            if ((Boolean) d[5]) {
                Blob photo = blob(u.id, "image/png", "photo.png", PNG);
                u.photos.add(photo);
                addBuzz("buzzAddPhoto", u, photo, null, null);
            }
        }
    }
}
