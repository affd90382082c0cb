/*
 * STAND-IN for the app's backend REST server (the "ixdezo-stb-ws" service under {wildfire_url}/ixdezo-stb-ws/)
 * and for its resolution server (GET /client_settings/{phone number} -> {wildfire_url, sp_id}).
 * A small working replacement for tests and local runs on 127.0.0.1: it keeps subscribers, sessions,
 * the catalogue, watchlists, positions, likes, check-ins, comments and friends in memory, seeded from
 * seed.json, and computes every answer from that state. It also serves placeholder images, media
 * bytes and a small ad (VAST-like XML) at URLs that point back at itself.
 * Start: BackendServer.main [port] (default 18080).
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import stubs.backend.Store.Title;
import stubs.backend.Store.User;

import static stubs.backend.Store.obj;

public final class BackendServer {
    public static final int DEFAULT_PORT = 18080;
    private static final String API = "ixdezo-stb-ws/";
    private static final Pattern SESSION = Pattern.compile("JSESSIONID=([^;\\s]+)");
    private static final List<String> AD_EVENTS = List.of("start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "skip");

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Store store;
    private final String base;
    private final List<Route> routes = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final List<JsonElement> activityLogs = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        log("backend stand-in listening on " + server.url() + " (resolution: " + server.url() + "/client_settings/{phone})");
    }

    /** Starts a fresh server (fresh state from seed.json) on 127.0.0.1; port 0 picks a free port. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        store = new Store(base);
        routes();
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The server's origin, e.g. http://127.0.0.1:18080 (the wildfire_url it resolves to). */
    public String url() {
        return base;
    }

    public String spId() {
        return store.seed.sp.get("id").getAsString();
    }

    /** The last SMS pin issued to a user (by subscriber id or e-mail); "" when none is pending. */
    public String lastSmsPin(String user) {
        synchronized (store) {
            User u = user(user);
            return u == null ? "" : u.pin;
        }
    }

    /** The activity log entries posted to activitylogs so far, oldest first. */
    public List<JsonElement> activityLogs() {
        synchronized (store) {
            return new ArrayList<>(activityLogs);
        }
    }

    /** A subscriber's profile as subscribers/me gives it (by subscriber id or e-mail); null when unknown. */
    public JsonObject profile(String user) {
        synchronized (store) {
            User u = user(user);
            return u == null ? null : store.profile(u);
        }
    }

    /** The token of the last confirmation link mailed to a user (by subscriber id or e-mail); "" when none. */
    public String lastMailToken(String user) {
        synchronized (store) {
            User u = user(user);
            return u == null ? "" : u.mailToken;
        }
    }

    /** Records that a subscriber (by subscriber id or e-mail) bought a title; every title is unpaid until then. */
    public void purchase(String user, String assetId) {
        synchronized (store) {
            user(user).purchases.add(assetId);
        }
    }

    private User user(String idOrLogin) {
        return store.users.containsKey(idOrLogin) ? store.users.get(idOrLogin) : store.userByLogin(idOrLogin);
    }

    /** Every request served so far, oldest first: "METHOD /path?query body". */
    public List<String> requests() {
        synchronized (store) {
            return new ArrayList<>(requests);
        }
    }

    // ---- routing ----
    private interface Handler { Object handle(Call c) throws Exception; }
    private record Route(String method, String[] parts, Handler handler) {}
    private record Reply(int status, String type, byte[] body) {}

    /** An error answer: {code, error}, or {error} alone for 403. */
    @SuppressWarnings("serial")
    private static final class Fail extends RuntimeException {
        final int status, code;
        Fail(int status, int code, String error) {
            super(error);
            this.status = status;
            this.code = code;
        }
    }

    private final class Call {
        final HttpExchange ex;
        final String method;
        final Map<String, String> query;
        final List<String> args = new ArrayList<>();
        final byte[] body;
        final String session;

        Call(HttpExchange ex) throws IOException {
            this.ex = ex;
            query = form(ex.getRequestURI().getRawQuery());
            String override = query.getOrDefault("method", "").toUpperCase();
            method = ex.getRequestMethod().equals("POST") && !override.isEmpty() ? override : ex.getRequestMethod();
            body = ex.getRequestBody().readAllBytes();
            String cookies = String.join(";", ex.getRequestHeaders().getOrDefault("Cookie", List.of()));
            Matcher m = SESSION.matcher(cookies);
            session = m.find() ? m.group(1) : null;
        }

        String q(String name) { return query.getOrDefault(name, ""); }
        int q(String name, int def) { return q(name).isEmpty() ? def : Integer.parseInt(q(name)); }
        String text() { return new String(body, StandardCharsets.UTF_8); }

        /** The session's subscriber or null. */
        User viewer() {
            return session == null ? null : store.users.get(store.sessions.get(session));
        }

        /** The session's subscriber; 403 without a session, or when registered and it is anonymous. */
        User user(boolean registered) {
            User u = viewer();
            if (u == null) throw new Fail(403, 0, "No session: sign in first");
            if (registered && u.anonymous) throw new Fail(403, 0, "This request needs a signed-in subscriber");
            return u;
        }

        JsonElement json() {
            try {
                return JsonParser.parseString(text());
            } catch (RuntimeException e) {
                throw new Fail(400, 400, "Malformed JSON body");
            }
        }

        JsonObject object() {
            JsonElement e = json();
            if (!e.isJsonObject()) throw new Fail(400, 400, "A JSON object is expected");
            return e.getAsJsonObject();
        }
    }

    private void on(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern.split("/"), handler));
    }

    private void handle(HttpExchange ex) {
        Reply reply;
        String what = ex.getRequestMethod() + " " + ex.getRequestURI();
        try {
            Call call = new Call(ex);
            synchronized (store) {
                requests.add(what + " " + call.text());
                reply = dispatch(call);
            }
        } catch (Fail f) {
            reply = json(f.status, f.status == 403 ? obj("error", f.getMessage()) : obj("code", f.code, "error", f.getMessage()));
        } catch (NumberFormatException | IllegalStateException | UnsupportedOperationException e) {
            reply = json(400, obj("code", 400, "error", "Malformed value: " + e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            reply = json(500, obj("code", 500, "error", String.valueOf(e)));
        }
        log(what + " -> " + reply.status);
        try (ex) {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) ex.getResponseBody().write(reply.body);
        } catch (IOException e) {
            log("could not answer " + what + ": " + e);
        }
    }

    private Reply dispatch(Call c) throws Exception {
        String[] path = c.ex.getRequestURI().getPath().replaceAll("^/+", "").split("/");
        boolean pathFound = false;
        for (Route route : routes) {
            if (route.parts.length != path.length) continue;
            c.args.clear();
            boolean match = true;
            for (int i = 0; i < path.length && match; i++) {
                if (route.parts[i].equals("*")) c.args.add(path[i]);
                else match = route.parts[i].equals(path[i]);
            }
            if (!match) continue;
            pathFound = true;
            if (!route.method.equals(c.method)) continue;
            Object result = route.handler.handle(c);
            return result instanceof Reply reply ? reply : json(200, (JsonElement) result);
        }
        throw pathFound ? new Fail(405, 405, "Method " + c.method + " is not served here")
                        : new Fail(404, 404, "No such resource");
    }

    private void routes() {
        on("GET", "client_settings/*", this::resolve);
        on("GET", "images/*/*", c -> new Reply(200, "image/png", png(c.args.get(0), c.args.get(1))));
        // Every media URL gets the same 32 bytes from mp4(), whatever asset and file the path
        // names. These are only MP4 header boxes with no video data, so a player gets no frames
        // from these URLs.
        on("GET", "media/*/*", c -> new Reply(200, "video/mp4", mp4()));
        on("GET", "ads/vast.xml", this::vast);
        // Ad tracking pings are only printed to standard output. Nothing counts or stores them, so
        // tests cannot read tracked events back through this server.
        on("GET", "ads/track/*/*", c -> {
            log("ad " + c.args.get(0) + " tracked: " + c.args.get(1));
            return new JsonObject();
        });
        String a = API;
        on("GET", a + "sp", c -> store.seed.sp);
        on("POST", a + "authentication/login", this::login);
        on("POST", a + "authentication/passwordReset", this::passwordReset);
        on("POST", a + "authentication/social/*/connect", this::connect);
        on("POST", a + "authentication/social/*/disconnect", this::disconnect);
        on("POST", a + "social/network/*", this::postEnabled);
        on("GET", a + "subscribers/me", c -> store.profile(c.user(false)));
        on("POST", a + "subscribers/new", this::signUp);
        on("POST", a + "subscribers", this::changeProfile);
        on("POST", a + "subscribers/passwordChange", this::changePassword);
        on("POST", a + "subscribers/resendEmail", this::resendEmail);
        on("GET", a + "subscribers/validate/*", this::validateEmail);
        on("POST", a + "subscribers/sms", this::sendSms);
        on("GET", a + "subscribers/sms", this::checkSms);
        on("GET", a + "contentareas/*", c -> Store.json(area(c).groups.stream().map(g -> obj("id", g.id, "name", g.name)).toList()));
        on("GET", a + "contentareas/*/promotions", c -> store.assets(store.titles(area(c).promotions), c.viewer()));
        on("GET", a + "gallery/contentgroups/*", c -> page(c, store.titles(group(c).assets), 20));
        on("GET", a + "gallery/contentgroups/*/promotions", c -> store.assets(store.titles(group(c).promotions), c.viewer()));
        on("GET", a + "gallery/search", this::search);
        on("GET", a + "search/predictive", this::predictive);
        on("GET", a + "gallery/recent", c -> store.assets(store.titles(c.user(true).recent), c.viewer()));
        on("GET", a + "gallery/related/vods/*", this::related);
        on("GET", a + "gallery/related/series/*", this::related);
        on("GET", a + "gallery/related/crew/*", this::crewTitles);
        on("GET", a + "gallery/watchlist", c -> store.assets(store.titles(c.user(true).watchlist), c.viewer()));
        on("GET", a + "gallery/tvgroup/*", this::episodes);
        on("GET", a + "assets", this::details);
        on("GET", a + "social/friends", c -> Store.json(c.user(true).friends.stream().map(store.users::get).map(store::subscriber).toList()));
        on("GET", a + "social/timeline/assets/*", c -> {
            String id = title(c.args.get(0)).id;
            // a title's own timeline leaves the title out of its records
            JsonArray records = (JsonArray) timeline(c, e -> e.asset.equals(id));
            records.forEach(r -> r.getAsJsonObject().remove("vodItem"));
            return records;
        });
        on("GET", a + "social/timeline/subscribers", c -> timeline(c, e -> true));
        on("GET", a + "social/timeline/subscribers/*", this::subscriberTimeline);
        on("GET", a + "social/*", c -> store.socialInfo(title(c.args.get(0)), c.viewer()));
        on("POST", a + "social/*", this::social);
        on("GET", a + "play", this::play);
        on("GET", a + "lists/lastlocation/*", c -> obj("lastLocation", c.user(true).positions.getOrDefault(vod(c.args.get(0)).id, 0L)));
        on("PUT", a + "lists/lastlocation/*", this::putLastLocation);
        on("POST", a + "lists/recent", c -> {
            store.touchRecent(c.user(true), vod(string(c.object(), "assetId")).id);
            return new JsonObject();
        });
        on("POST", a + "lists/watchlist", this::addToWatchlist);
        on("DELETE", a + "lists/watchlist/delete", this::removeFromWatchlist);
        on("POST", a + "ads/provider/response", this::adsFromXml);
        on("POST", a + "activitylogs", c -> {
            JsonElement logs = c.json();
            if (logs.isJsonArray()) logs.getAsJsonArray().forEach(activityLogs::add);
            else activityLogs.add(logs);
            log("activity logs received: " + (logs.isJsonArray() ? logs.getAsJsonArray().size() : 1));
            return new JsonObject();
        });
    }

    // ---- resolution ----
    private Object resolve(Call c) {
        String wanted = digits(c.args.get(0));
        for (Map.Entry<String, String> entry : store.seed.resolution.entrySet()) {
            if (!wanted.isEmpty() && digits(entry.getKey()).equals(wanted)) return obj("wildfire_url", base, "sp_id", entry.getValue());
        }
        throw new Fail(404, 404, "No service provider for " + c.args.get(0));
    }

    // ---- accounts ----
    private Object login(Call c) {
        Map<String, String> form = form(c.text());
        String name = form.getOrDefault("username", "");
        int cut = name.lastIndexOf('\\');
        if (cut < 0 || !name.substring(0, cut).equals(spId())) throw new Fail(400, 321, "Unknown service provider or user");
        User u = store.userByLogin(name.substring(cut + 1));
        if (u == null) throw new Fail(400, 321, "Unknown user");
        if (!u.password.equals(form.getOrDefault("password", ""))) throw new Fail(400, 309, "Wrong password");
        String session = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        store.sessions.put(session, u.id);
        c.ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
        return store.profile(u);
    }

    private Object passwordReset(Call c) {
        User u = store.userByLogin(c.q("userId"));
        if (u == null || u.anonymous) throw new Fail(404, 321, "Unknown user " + c.q("userId"));
        // A reset request only prints a line naming the subscriber. No mail is sent and the
        // password stays as it was, so a test must keep signing in with the old password.
        log("mail to " + u.userId + ": a password reset was requested (stand-in: the password is unchanged)");
        return new JsonObject();
    }

    private Object connect(Call c) {
        String network = network(c);
        User me = c.user(false);
        String token = c.q("accessToken");
        if (token.isEmpty()) throw new Fail(400, 301, "The access token is missing");
        User owner = store.userBySocial(network, token);
        if (!me.anonymous) {
            if (owner != null && owner != me) throw new Fail(409, 318, "This account is connected to another subscriber");
            me.social.put(network, token);
            return store.profile(me);
        }
        if (owner == null) {
            String email = c.q("emailAddress").trim().toLowerCase(), password = c.q("password");
            if (email.isEmpty()) throw new Fail(400, 316, "Enter your e-mail");
            if (password.isEmpty() && c.q("passwordMandatory").equals("true")) throw new Fail(400, 319, "Choose a password");
            owner = store.userByLogin(email);
            if (owner != null && !owner.password.equals(password)) throw new Fail(409, 317, "Sign in with " + email + " to connect this account");
            if (owner == null) owner = store.newUser(email, password, email.substring(0, Math.max(0, email.indexOf('@'))), "", "");
            owner.social.put(network, token);
        }
        store.sessions.put(c.session, owner.id);
        return store.profile(owner);
    }

    private Object disconnect(Call c) {
        String network = network(c);
        User me = c.user(true);
        if (me.social.remove(network) == null) throw new Fail(400, 301, network + " is not connected");
        me.postEnabled.remove(network);
        return store.profile(me);
    }

    private Object postEnabled(Call c) {
        String network = network(c);
        User me = c.user(true);
        if (!me.social.containsKey(network)) throw new Fail(400, 301, network + " is not connected");
        if (c.q("postEnabled").equals("true")) me.postEnabled.add(network);
        else me.postEnabled.remove(network);
        return store.profile(me);
    }

    private Object signUp(Call c) {
        c.user(false);
        JsonObject b = c.object();
        String email = string(b, "emailAddress").trim().toLowerCase(), password = string(b, "password"), mobile = string(b, "mobile");
        if (!email.contains("@")) throw new Fail(400, 316, "Enter a valid e-mail");
        if (store.userByLogin(email) != null) throw new Fail(409, 310, "The e-mail " + email + " is already registered");
        checkPassword(password);
        checkMobile(mobile, null);
        return store.profile(store.newUser(email, password, string(b, "firstName"), string(b, "lastName"), mobile));
    }

    private Object changeProfile(Call c) {
        User me = c.user(true);
        JsonObject b = c.object();
        if (b.has("emailAddress")) {
            String email = string(b, "emailAddress").trim().toLowerCase();
            User other = store.userByLogin(email);
            if (!email.contains("@")) throw new Fail(400, 316, "Enter a valid e-mail");
            if (other != null && other != me) throw new Fail(409, 310, "The e-mail " + email + " is already registered");
            me.userId = email;
        }
        if (b.has("birthDate")) {
            try {
                me.birthDate = LocalDate.parse(string(b, "birthDate")).toString();
            } catch (RuntimeException e) {
                throw new Fail(400, 400, "The birth date must be yyyy-MM-dd");
            }
        }
        if (b.has("gender")) {
            String gender = string(b, "gender").toUpperCase();
            if (!gender.equals("MALE") && !gender.equals("FEMALE")) throw new Fail(400, 400, "Unknown gender " + gender);
            me.gender = gender;
        }
        if (b.has("mobile")) {
            checkMobile(string(b, "mobile"), me);
            me.mobile = string(b, "mobile");
            me.validationState = "NOTVALID";
            me.pin = "";
        }
        if (b.has("firstName")) me.firstName = string(b, "firstName");
        if (b.has("lastName")) me.lastName = string(b, "lastName");
        return store.profile(me);
    }

    private Object changePassword(Call c) {
        User me = c.user(true);
        JsonObject b = c.object();
        String next = string(b, "newPassword");
        if (!me.password.equals(string(b, "oldPassword"))) throw new Fail(400, 309, "The current password is wrong");
        if (next.equals(me.password)) throw new Fail(400, 308, "The new password is the same as the old one");
        checkPassword(next);
        me.password = next;
        return new JsonObject();
    }

    private Object resendEmail(Call c) {
        User me = c.user(true);
        me.mailToken = UUID.randomUUID().toString().replace("-", "");
        // No mail is sent here. The confirmation link is only printed, and its token is kept on
        // the user, where lastMailToken lets a test read it and call the validate route itself.
        log("mail to " + me.userId + ": confirm your e-mail at " + base + "/" + API + "subscribers/validate/" + me.mailToken);
        return new JsonObject();
    }

    private Object validateEmail(Call c) {
        for (User u : store.users.values()) {
            if (!u.mailToken.isEmpty() && u.mailToken.equals(c.args.get(0))) {
                u.validationState = "VALIDATED";
                u.mailToken = "";
                return obj("validationState", u.validationState);
            }
        }
        throw new Fail(404, 404, "Unknown or used confirmation link");
    }

    private Object sendSms(Call c) {
        User me = c.user(true);
        if (me.mobile.isEmpty()) throw new Fail(400, 400, "No phone number to send the code to");
        // No SMS goes out. A four-digit pin (0000 to 9999, zero-padded) is printed and kept on the
        // user, where lastSmsPin hands it to tests.
        me.pin = String.format("%04d", ThreadLocalRandom.current().nextInt(10000));
        log("SMS to " + me.mobile + " (" + me.userId + "): your code is " + me.pin);
        return new JsonObject();
    }

    private Object checkSms(Call c) {
        User me = c.user(true);
        if (me.pin.isEmpty() || !me.pin.equals(c.q("pincode"))) throw new Fail(400, 302, "The code does not match");
        me.pin = "";
        me.validationState = "VALIDATED";
        return obj("validationState", me.validationState);
    }

    private static void checkPassword(String password) {
        if (password.length() < 6) throw new Fail(400, 304, "The password needs at least 6 characters");
        if (password.chars().anyMatch(Character::isWhitespace)) throw new Fail(400, 307, "The password must not contain spaces");
        if (password.chars().noneMatch(Character::isDigit)) throw new Fail(400, 305, "The password needs a digit");
        if (password.chars().noneMatch(Character::isLetter)) throw new Fail(400, 306, "The password needs a letter");
    }

    private void checkMobile(String mobile, User self) {
        if (mobile.isEmpty()) return;
        for (User u : store.users.values()) {
            if (u != self && digits(u.mobile).equals(digits(mobile))) throw new Fail(409, 333, "The phone number " + mobile + " is already registered");
        }
    }

    private static String network(Call c) {
        String network = c.args.get(0).toUpperCase();
        if (!Store.NETWORKS.contains(network)) throw new Fail(404, 404, "Unknown social network " + c.args.get(0));
        return network;
    }

    // ---- catalogue ----
    private Title title(String id) {
        Title t = store.titles.get(id);
        if (t == null) throw new Fail(404, 404, "Unknown asset " + id);
        return t;
    }

    private Title vod(String id) {
        Title t = title(id);
        if (!t.vod()) throw new Fail(400, 400, id + " is not playable");
        return t;
    }

    private Store.Area area(Call c) {
        Store.Area area = store.seed.areas.get(c.args.get(0));
        if (area == null) throw new Fail(404, 404, "Unknown content area " + c.args.get(0));
        return area;
    }

    private Store.Group group(Call c) {
        for (Store.Area area : store.seed.areas.values()) {
            for (Store.Group g : area.groups) if (g.id.equals(c.args.get(0))) return g;
        }
        throw new Fail(404, 404, "Unknown content group " + c.args.get(0));
    }

    private JsonArray page(Call c, List<Title> list, int limit) {
        int offset = Math.min(Math.max(0, c.q("offset", 0)), list.size());
        int end = Math.min(list.size(), offset + Math.max(0, c.q("limit", limit)));
        return store.assets(list.subList(offset, end), c.viewer());
    }

    private Object search(Call c) {
        String q = c.q("q").trim().toLowerCase();
        return store.assets(q.isEmpty() ? List.of() : store.titles.values().stream().filter(t -> t.name.toLowerCase().contains(q)).toList(), c.viewer());
    }

    private Object predictive(Call c) {
        String q = c.q("q").trim().toLowerCase();
        List<String> names = store.titles.values().stream().map(t -> t.name)
            .filter(name -> !q.isEmpty() && (" " + name.toLowerCase()).contains(" " + q)).distinct().limit(c.q("limit", 10)).toList();
        return Store.json(names.stream().map(name -> obj("name", name)).toList());
    }

    /** Other movies and shows, those sharing most genres with the title (or its series) first. */
    private Object related(Call c) {
        Title t = title(c.args.get(0));
        Title self = t.type.equals("TVEPISODE") ? store.titles.get(t.seriesId) : t;
        List<Title> others = new ArrayList<>(store.topLevel());
        others.remove(self);
        others.sort((x, y) -> shared(y, self) - shared(x, self));
        return page(c, others, 6);
    }

    private static int shared(Title a, Title b) {
        return (int) a.genres.stream().filter(b.genres::contains).count();
    }

    private Object crewTitles(Call c) {
        String id = c.args.get(0);
        if (!store.crew.containsKey(id)) throw new Fail(404, 404, "Unknown crew member " + id);
        return page(c, store.topLevel().stream().filter(t -> t.directors.contains(id) || t.actors.contains(id)).toList(), 10);
    }

    private Object episodes(Call c) {
        Title show = title(c.args.get(0));
        int number = c.q("seasonNumber", 1);
        for (Store.Season season : show.seasons) if (season.number == number) return page(c, season.episodes, 100);
        throw new Fail(404, 404, show.name + " has no season " + number);
    }

    private Object details(Call c) {
        for (String[] kind : new String[][] {{"movie", "MOVIE"}, {"tvs", "TVSHOW"}, {"tve", "TVEPISODE"}}) {
            if (c.query.containsKey(kind[0])) {
                Title t = title(c.q(kind[0]));
                if (!t.type.equals(kind[1])) throw new Fail(404, 404, t.id + " is not a " + kind[1]);
                return store.assets(List.of(t), c.viewer());
            }
        }
        throw new Fail(400, 400, "One of movie, tvs or tve is expected");
    }

    private Object play(Call c) {
        Title t = vod(c.q("assetId"));
        String type = t.type.equals("MOVIE") ? "MOVIE" : "EPISODE";
        if (!c.q("assetType").isEmpty() && !c.q("assetType").equals(type)) throw new Fail(400, 400, t.id + " is not a " + c.q("assetType"));
        // One stream a session; the subscriber's plan, the title's licence and the household cap how many play at once.
        store.playing.remove(c.session);
        User u = c.viewer();
        if (u != null) {
            if (u.streams > 0 && store.playing.values().stream().filter(p -> p[0].equals(u.id)).count() >= u.streams) throw new Fail(400, 323, "Streams limit reached");
            if (t.streams > 0 && store.playing.values().stream().filter(p -> p[1].equals(t.id)).count() >= t.streams) throw new Fail(400, 324, "Streams per asset limit reached");
            int household = store.seed.households.getOrDefault(u.household, 0);
            if (household > 0 && store.playing.values().stream().filter(p -> store.users.get(p[0]).household.equals(u.household)).count() >= household) throw new Fail(400, 335, "Streams per household limit reached");
            store.playing.put(c.session, new String[] {u.id, t.id});
        }
        return obj("drmRequired", t.drm, "media", List.of(store.stream(t.id, "VIDEO")),
            "adProviderUrl", t.ad && !store.seed.ads.isEmpty() ? base + "/ads/vast.xml?assetId=" + t.id : null);
    }

    // ---- lists ----
    private Object putLastLocation(Call c) {
        User me = c.user(true);
        Title t = vod(c.args.get(0));
        JsonObject b = c.object();
        if (!b.has("lastLocation")) throw new Fail(400, 400, "lastLocation is missing");
        me.positions.put(t.id, Math.max(0, b.get("lastLocation").getAsLong()));
        if (b.has("state") && List.of("STOP", "FINISH").contains(b.get("state").getAsString())) store.playing.remove(c.session);
        store.touchRecent(me, t.id);
        return new JsonObject();
    }

    private Object addToWatchlist(Call c) {
        User me = c.user(true);
        Title t = title(string(c.object(), "assetId"));
        if (!me.watchlist.contains(t.id)) me.watchlist.add(0, t.id);
        return new JsonObject();
    }

    private Object removeFromWatchlist(Call c) {
        User me = c.user(true);
        JsonElement ids = c.json();
        if (!ids.isJsonArray()) throw new Fail(400, 400, "A JSON array of asset ids is expected");
        ids.getAsJsonArray().forEach(id -> me.watchlist.remove(id.getAsString()));
        return new JsonObject();
    }

    // ---- social ----
    private Object social(Call c) {
        Title t = title(c.args.get(0));
        User me = c.user(true);
        boolean like = c.query.containsKey("like"), checkIn = c.query.containsKey("checkin");
        if ((like || checkIn) && !me.validationState.equals("VALIDATED")) throw new Fail(400, 311, "Confirm your account first");
        if (like) {
            store.removeEvents(me, t.id, "LIKE");
            if (c.q("like").equals("true")) store.addEvent(me, t.id, "LIKE", "");
        } else if (checkIn) {
            if (c.q("checkin").equals("true")) store.addEvent(me, t.id, "CHECKIN", "");
        } else {
            String text = c.text().trim();
            if (text.isEmpty()) throw new Fail(400, 400, "The comment is empty");
            store.addEvent(me, t.id, "COMMENT", text);
        }
        return store.socialInfo(t, me);
    }

    private Object subscriberTimeline(Call c) {
        String id = c.args.get(0).equals("me") ? c.user(true).id : c.args.get(0);
        if (!store.users.containsKey(id)) throw new Fail(404, 404, "Unknown subscriber " + id);
        return timeline(c, e -> e.user.equals(id));
    }

    private Object timeline(Call c, Predicate<Store.Event> filter) {
        User viewer = c.viewer();
        return Store.json(store.events.stream().filter(filter).limit(50).map(e -> store.record(e, viewer)).toList());
    }

    // ---- ads ----
    private Object vast(Call c) {
        Store.AdSpot ad = store.seed.ads.get(Math.floorMod(c.q("assetId").hashCode(), store.seed.ads.size()));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VAST version=\"2.0\"><Ad id=\"")
            .append(ad.id).append("\"><InLine><AdTitle>").append(ad.title.replace("&", "&amp;").replace("<", "&lt;"))
            .append("</AdTitle><Creatives><Creative><Linear")
            .append(ad.skipAfter > 0 ? String.format(" skipoffset=\"00:00:%02d\"", ad.skipAfter) : "")
            .append("><Duration>00:00:15</Duration><TrackingEvents>");
        for (String event : AD_EVENTS) {
            xml.append("<Tracking event=\"").append(event).append("\">").append(base).append("/ads/track/").append(ad.id).append('/').append(event).append("</Tracking>");
        }
        // The ad's media file points back at this server's media route, so it gives the same
        // non-playable header bytes as any other media URL.
        xml.append("</TrackingEvents><MediaFiles><MediaFile type=\"video/mp4\" delivery=\"progressive\">")
            .append(base).append("/media/").append(ad.id).append("/VIDEO.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>\n");
        return new Reply(200, "application/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Reads the ad XML the app fetched from adProviderUrl and answers [Ad]. */
    private Object adsFromXml(Call c) {
        NodeList ads;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            ads = factory.newDocumentBuilder().parse(new ByteArrayInputStream(c.body)).getElementsByTagName("Ad");
        } catch (Exception e) {
            throw new Fail(400, 400, "Unreadable ad XML: " + e.getMessage());
        }
        JsonArray result = new JsonArray();
        for (int i = 0; i < ads.getLength(); i++) {
            Element ad = (Element) ads.item(i);
            List<JsonObject> media = new ArrayList<>();
            NodeList files = ad.getElementsByTagName("MediaFile");
            for (int f = 0; f < files.getLength(); f++) {
                media.add(obj("url", files.item(f).getTextContent().trim(), "type", obj("value", "VIDEO"), "mediaFormat", obj("value", "MP4_MOBILE")));
            }
            JsonObject tracking = new JsonObject();
            NodeList events = ad.getElementsByTagName("Tracking");
            for (int e = 0; e < events.getLength(); e++) {
                tracking.addProperty(((Element) events.item(e)).getAttribute("event"), events.item(e).getTextContent().trim());
            }
            NodeList linear = ad.getElementsByTagName("Linear");
            boolean skippable = linear.getLength() > 0 && !((Element) linear.item(0)).getAttribute("skipoffset").isEmpty();
            result.add(obj("assetId", ad.getAttribute("id"), "restrictions", obj("skippable", obj("allow", skippable)),
                "media", media, "trackingEvents", tracking));
        }
        return result;
    }

    // ---- placeholder bytes ----
    /** A plain PNG in a colour taken from the id, sized by image type. */
    private static byte[] png(String id, String file) throws IOException {
        // Images are single-colour PNGs generated on request from the id's hash, not real artwork.
        // A POSTER file gives 100x150 pixels, PROMO gives 300x100, and any other type gives
        // 160x100.
        String type = file.replaceAll("\\..*", "");
        int w = type.equals("POSTER") ? 100 : type.equals("PROMO") ? 300 : 160, h = type.equals("POSTER") ? 150 : 100;
        int rgb = 0x303030 | (id.hashCode() & 0x9f9f9f);
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            pixels.write(0);
            for (int x = 0; x < w; x++) pixels.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb}, 0, 3);
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
            pixels.writeTo(z);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(name);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** The header boxes of an MP4 file (ftyp, free): media bytes, not a playable film. */
    private static byte[] mp4() {
        return ByteBuffer.allocate(32).putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200)
            .put("isommp41".getBytes(StandardCharsets.US_ASCII)).putInt(8).put("free".getBytes(StandardCharsets.US_ASCII)).array();
    }

    // ---- small helpers ----
    private static Map<String, String> form(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String digits(String s) {
        return s.replaceAll("\\D", "");
    }

    private static void log(String message) {
        System.out.println("[backend] " + message);
    }
}
