/*
 * Builds its state in the constructor. It reads seed.json from the classpath, or from the source
 * tree when the resource is absent, and indexes users, crew and titles by id. Episodes take their
 * series, season, number, year, rating, parental rating and crew from their show, and share its
 * genre and crew lists. Seed events get times counted back in minutes from load time and are kept
 * newest first; addEvent inserts at the front with a time that strictly increases. The rendering
 * methods build every reply through obj and json, which skip null values, and asset adds fields by
 * title type and the viewer's watchlist, purchases, positions and recent list.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The backend stand-in's in-memory state: loaded once from seed.json, then changed only by the
 * requests BackendServer serves. It also renders the JSON shapes the app reads.
 */
final class Store {
    static final Gson GSON = new Gson();
    static final List<String> NETWORKS = List.of("FACEBOOK", "TWITTER", "VKONTAKTE");

    // ---- shapes of seed.json, filled by Gson ----
    static final class Seed {
        Map<String, String> resolution = new LinkedHashMap<>();
        JsonObject sp = new JsonObject();
        List<User> users = new ArrayList<>();
        List<Crew> crew = new ArrayList<>();
        List<Title> movies = new ArrayList<>();
        List<Title> shows = new ArrayList<>();
        Map<String, Area> areas = new LinkedHashMap<>();
        List<Event> events = new ArrayList<>();
        List<AdSpot> ads = new ArrayList<>();
        Map<String, Integer> households = new LinkedHashMap<>();   // household -> streams at once
    }

    static final class User {
        String id, userId, password = "", firstName = "", lastName = "", mobile = "", birthDate = "", gender = "";
        String validationState = "NOTVALID", registrationType = "FULL", pin = "", mailToken = "", household = "";
        int streams;                                          // streams at once the plan allows, 0: any
        boolean anonymous;
        List<String> friends = new ArrayList<>();
        Map<String, String> social = new LinkedHashMap<>();   // network -> access token
        Set<String> postEnabled = new LinkedHashSet<>();
        List<String> watchlist = new ArrayList<>();           // newest first
        Map<String, Long> positions = new LinkedHashMap<>();  // asset id -> seconds
        LinkedList<String> recent = new LinkedList<>();       // newest first
        Set<String> purchases = new LinkedHashSet<>();        // asset ids, bought only by a test's own call
    }

    static final class Crew { String id, name; }

    static final class Title {
        String id, name, plot = "", type, parental = "0", ratingProvider = "IMDB", seriesId = "", seriesName = "";
        int year, duration, seasonNumber, episodeNumber;
        double rating;
        boolean ad, drm;
        int streams;                                          // streams at once the licence allows, 0: any
        List<String> genres = new ArrayList<>(), directors = new ArrayList<>(), actors = new ArrayList<>();
        Promo promotion;
        List<Season> seasons = new ArrayList<>();
        boolean vod() { return !type.equals("TVSHOW"); }
    }

    static final class Season { int number; String name = "", plot = ""; List<Title> episodes = new ArrayList<>(); }
    static final class Promo { String title = "", description = ""; }
    static final class Area { List<String> promotions = new ArrayList<>(); List<Group> groups = new ArrayList<>(); }
    static final class Group { String id, name; List<String> assets = new ArrayList<>(), promotions = new ArrayList<>(); }
    static final class Event { String user, asset, type, comment = ""; long ago, time; }
    static final class AdSpot { String id, title = ""; int skipAfter; }

    // ---- state ----
    final Seed seed;
    final String base;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Title> titles = new LinkedHashMap<>();
    final Map<String, Crew> crew = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();   // JSESSIONID -> user id
    final Map<String, String[]> playing = new HashMap<>();  // JSESSIONID -> {user id, asset id} of its open stream
    final List<Event> events = new ArrayList<>();           // newest first
    private long lastTime;

    Store(String base) throws IOException {
        this.base = base;
        InputStream in = Store.class.getResourceAsStream("seed.json");
        if (in == null) in = Files.newInputStream(Path.of("stubs/server/resources/stubs/backend/seed.json"));
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(reader, Seed.class);
        }
        for (User u : seed.users) {
            users.put(u.id, u);
            u.recent.addAll(u.positions.keySet());
        }
        for (Crew c : seed.crew) crew.put(c.id, c);
        for (Title m : seed.movies) {
            m.type = "MOVIE";
            titles.put(m.id, m);
        }
        for (Title show : seed.shows) {
            show.type = "TVSHOW";
            titles.put(show.id, show);
            for (Season season : show.seasons) {
                for (int i = 0; i < season.episodes.size(); i++) {
                    Title e = season.episodes.get(i);
                    e.type = "TVEPISODE";
                    e.seriesId = show.id;
                    e.seriesName = show.name;
                    e.seasonNumber = season.number;
                    e.episodeNumber = i + 1;
                    e.year = show.year;
                    e.genres = show.genres;
                    e.rating = show.rating;
                    e.ratingProvider = show.ratingProvider;
                    e.parental = show.parental;
                    e.directors = show.directors;
                    e.actors = show.actors;
                    titles.put(e.id, e);
                }
            }
        }
        long now = System.currentTimeMillis();
        for (Event e : seed.events) {
            e.time = now - e.ago * 60_000;
            events.add(e);
        }
        events.sort(Comparator.comparingLong((Event e) -> e.time).reversed());
        lastTime = now;
    }

    // ---- look-ups and changes ----
    User userByLogin(String login) {
        for (User u : users.values()) if (u.userId.equalsIgnoreCase(login.trim())) return u;
        return null;
    }

    User userBySocial(String network, String token) {
        for (User u : users.values()) if (token.equals(u.social.get(network))) return u;
        return null;
    }

    User newUser(String email, String password, String firstName, String lastName, String mobile) {
        User u = new User();
        u.id = "s" + users.size();
        u.userId = email;
        u.password = password;
        u.firstName = firstName;
        u.lastName = lastName;
        u.mobile = mobile;
        users.put(u.id, u);
        return u;
    }

    /** Movies and shows, the titles galleries and related lists are made of. */
    List<Title> topLevel() {
        return titles.values().stream().filter(t -> !t.type.equals("TVEPISODE")).toList();
    }

    List<Title> titles(Collection<String> ids) {
        return ids.stream().map(titles::get).filter(t -> t != null).toList();
    }

    void touchRecent(User u, String assetId) {
        u.recent.remove(assetId);
        u.recent.addFirst(assetId);
        while (u.recent.size() > 20) u.recent.removeLast();
    }

    void addEvent(User u, String assetId, String type, String comment) {
        Event e = new Event();
        e.user = u.id;
        e.asset = assetId;
        e.type = type;
        e.comment = comment;
        e.time = lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        events.add(0, e);
    }

    void removeEvents(User u, String assetId, String type) {
        events.removeIf(e -> e.user.equals(u.id) && e.asset.equals(assetId) && e.type.equals(type));
    }

    boolean did(User u, String assetId, String type) {
        return u != null && events.stream().anyMatch(e -> e.user.equals(u.id) && e.asset.equals(assetId) && e.type.equals(type));
    }

    /** A user is checked in where their latest check-in is. */
    boolean checkedIn(User u, String assetId) {
        if (u == null) return false;
        return events.stream().filter(e -> e.user.equals(u.id) && e.type.equals("CHECKIN")).findFirst()
            .map(e -> e.asset.equals(assetId)).orElse(false);
    }

    long count(String assetId, String type) {
        return events.stream().filter(e -> e.asset.equals(assetId) && e.type.equals(type)).count();
    }

    // ---- JSON shapes ----
    /** A JSON object from key/value pairs; null values are left out, so JSON null is never sent. */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) if (pairs[i + 1] != null) o.add((String) pairs[i], json(pairs[i + 1]));
        return o;
    }

    static JsonElement json(Object value) {
        if (value instanceof JsonElement e) return e;
        if (value instanceof String s) return new JsonPrimitive(s);
        if (value instanceof Number n) return new JsonPrimitive(n);
        if (value instanceof Boolean b) return new JsonPrimitive(b);
        if (value instanceof Collection<?> items) {
            JsonArray array = new JsonArray();
            for (Object item : items) if (item != null) array.add(json(item));
            return array;
        }
        return GSON.toJsonTree(value);
    }

    String imageUrl(String id, String type) {
        return base + "/images/" + id + "/" + type + ".png";
    }

    JsonObject image(String id, String type) {
        return obj("url", imageUrl(id, type), "type", obj("value", type));
    }

    JsonObject stream(String id, String type) {
        return obj("url", base + "/media/" + id + "/" + type + ".mp4", "type", obj("value", type),
            "mediaFormat", obj("value", "MP4_MOBILE"));
    }

    JsonObject crew(String id) {
        Crew c = crew.get(id);
        long titles = topLevel().stream().filter(t -> t.directors.contains(id) || t.actors.contains(id)).count();
        return obj("assetId", c.id, "name", c.name, "image", imageUrl(c.id, "THUMBNAIL"), "numberOfMovies", titles);
    }

    /** An asset as galleries and details send it, with the viewer's watchlist and position. */
    JsonObject asset(Title t, User viewer) {
        JsonObject o = obj("assetId", t.id, "assetType", t.type, "name", t.name, "plot", t.plot, "releaseDate", t.year,
            "onWatchList", viewer != null && viewer.watchlist.contains(t.id),
            "genres", t.genres.stream().map(g -> obj("value", g)).toList(),
            "images", List.of("THUMBNAIL", "POSTER", "POSTERGALERY", "PROMO").stream().map(type -> image(t.id, type)).toList(),
            "media", List.of(stream(t.id, "TRAILER")),
            "directors", t.directors.stream().map(this::crew).toList(),
            "actors", t.actors.stream().map(this::crew).toList(),
            "ratings", List.of(obj("movieId", t.id, "movieRating", t.rating, "ratingProvider", obj("value", t.ratingProvider))),
            "parentalRating", obj("value", t.parental, "type", "MCRF"));
        if (t.promotion != null) {
            o.add("promotion", obj("title", t.promotion.title, "description", t.promotion.description,
                "images", List.of(image(t.id, "PROMO"))));
        }
        if (t.vod()) {
            o.addProperty("duration", t.duration);
            o.add("allowedDevices", json(List.of("MOBILE", "WEB", "TABLET", "STB")));
            o.addProperty("purchased", viewer != null && viewer.purchases.contains(t.id));
            o.addProperty("isGeoBlocked", false);
            if (viewer != null && viewer.positions.containsKey(t.id)) o.addProperty("lastLocation", viewer.positions.get(t.id));
        }
        if (t.type.equals("TVEPISODE")) {
            o.addProperty("seriesId", t.seriesId);
            o.addProperty("seriesName", t.seriesName);
            o.addProperty("seasonNumber", t.seasonNumber);
            o.addProperty("episodeNumber", t.episodeNumber);
        }
        if (t.type.equals("TVSHOW")) {
            o.add("seasons", json(t.seasons.stream().map(s -> obj("number", s.number, "name", s.name, "plot", s.plot)).toList()));
            Title last = viewer == null ? null : titles(viewer.recent).stream().filter(e -> e.seriesId.equals(t.id)).findFirst().orElse(null);
            if (last != null) o.add("lastViewed", obj("seasonNumber", last.seasonNumber, "episodeNumber", last.episodeNumber));
        }
        return o;
    }

    JsonArray assets(Collection<Title> list, User viewer) {
        return (JsonArray) json(list.stream().map(t -> asset(t, viewer)).toList());
    }

    JsonObject subscriber(User u) {
        return obj("id", u.id, "firstName", u.firstName, "lastName", u.lastName, "profilePicUrl", imageUrl(u.id, "THUMBNAIL"));
    }

    JsonObject profile(User u) {
        JsonObject o = subscriber(u);
        o.addProperty("userId", u.userId);
        o.addProperty("status", "ACTIVE");
        o.addProperty("mobile", u.mobile);
        if (!u.birthDate.isEmpty()) {
            // Noon UTC, so the app's local date is the same day in any time zone.
            o.addProperty("birthDate", LocalDate.parse(u.birthDate).atTime(12, 0).toInstant(ZoneOffset.UTC).toEpochMilli());
        }
        if (!u.gender.isEmpty()) o.addProperty("gender", u.gender);
        if (!u.anonymous) {
            o.addProperty("validationState", u.validationState);
            o.addProperty("registrationType", u.registrationType);
        }
        o.add("socialConnections", json(u.social.keySet()));
        JsonObject post = new JsonObject();
        for (String network : NETWORKS) post.addProperty(network, u.postEnabled.contains(network));
        o.add("socialConnectionsPostEnabled", post);
        return o;
    }

    JsonObject socialInfo(Title t, User viewer) {
        return obj("assetId", t.id, "likeCount", count(t.id, "LIKE"), "checkInCount", count(t.id, "CHECKIN"),
            "like", did(viewer, t.id, "LIKE"), "checkInState", checkedIn(viewer, t.id) ? "INPROGRESS" : "NONE");
    }

    JsonObject record(Event e, User viewer) {
        User who = users.get(e.user);
        return obj("vodItem", asset(titles.get(e.asset), viewer),
            "isFriend", viewer != null && viewer.friends.contains(who.id),
            "subscriberItem", subscriber(who),
            "socialClientItem", obj("timestamp", e.time, "comment", e.comment, "eventType", e.type));
    }
}
