/*
 * STAND-IN for Twitter's OAuth 1.0a sign-in and REST API, as twitter4j 4.0.7 calls them (the app's
 * src/main/resources/twitter4j.properties points twitter4j here): request token, the authorize page,
 * access token and account/verify_credentials. The authorize page approves at once for the one account
 * signed in to this stand-in and redirects to the app's callback with a verifier, as twitter.com does
 * after the user taps "Authorize app". Signatures are not checked. Start: TwitterServer.main [port]
 * (default 18081).
 */
package stubs.social;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TwitterServer {
    public static final int DEFAULT_PORT = 18081;
    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    /** The account signed in to this stand-in: id, screen name, name. */
    private static final String[] USER = {"200001", "tess_walker", "Tess Walker"};

    private final HttpServer http;
    private final AtomicInteger counter = new AtomicInteger();
    /** Request token -> {consumer key, callback, verifier}. */
    private final Map<String, String[]> requests = new ConcurrentHashMap<>();
    /** Issued access tokens (the user they stand for is USER). */
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("[twitter] stand-in listening on 127.0.0.1:" + (args.length > 0 ? args[0] : DEFAULT_PORT));
    }

    /** Starts the stand-in on 127.0.0.1; when the port is taken, another one already serves it: null. */
    public static TwitterServer start(int port) throws IOException {
        try {
            return new TwitterServer(port);
        } catch (BindException e) {
            return null;
        }
    }

    private TwitterServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> oauth = new HashMap<>();
        Matcher m = OAUTH_PARAM.matcher(ex.getRequestHeaders().getOrDefault("Authorization", List.of("")).get(0));
        while (m.find()) oauth.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
        // OAuth parameters may also come in the form body (twitter4j sends oauth_callback there).
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) oauth.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
        int status = 200;
        String body;
        if (path.equals("/oauth/request_token")) {
            String token = "rt-" + counter.incrementAndGet();
            // The consumer key is only stored and never checked, so any app key gets a request
            // token. Twitter answers an unknown consumer key with 401. Tokens here are a plain
            // counter ("rt-1", "rt-2", ...) rather than random strings.
            requests.put(token, new String[] {oauth.getOrDefault("oauth_consumer_key", ""), oauth.getOrDefault("oauth_callback", "oob"), ""});
            body = "oauth_token=" + token + "&oauth_token_secret=rts-" + token + "&oauth_callback_confirmed=true";
        } else if (path.equals("/oauth/authorize")) {
            String token = query == null ? "" : URLDecoder.decode(query.replaceAll(".*oauth_token=([^&]*).*", "$1"), StandardCharsets.UTF_8);
            String[] request = requests.get(token);
            if (request == null) {
                status = 400;
                body = "This page is no longer valid: start the sign-in again";
            } else {
                request[2] = "v-" + counter.incrementAndGet();
                ex.getResponseHeaders().set("Location", request[1] + (request[1].contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=" + request[2]);
                status = 302;
                body = "Redirecting to the app";
            }
        } else if (path.equals("/oauth/access_token")) {
            String[] request = requests.get(oauth.getOrDefault("oauth_token", ""));
            if (request == null || request[2].isEmpty() || !request[2].equals(oauth.get("oauth_verifier"))) {
                status = 401;
                body = "Invalid request token or verifier";
            } else {
                requests.remove(oauth.get("oauth_token"));
                // One access token per app and account, as Twitter gives the same one on every sign-in.
                String token = "tw-" + request[0] + "-" + USER[0];
                accessTokens.put(token, USER[0]);
                body = "oauth_token=" + token + "&oauth_token_secret=ats-" + token + "&user_id=" + USER[0] + "&screen_name=" + USER[1];
            }
        } else if (path.equals("/1.1/account/verify_credentials.json") && accessTokens.containsKey(oauth.getOrDefault("oauth_token", ""))) {
            body = "{\"id\":" + USER[0] + ",\"id_str\":\"" + USER[0] + "\",\"screen_name\":\"" + USER[1] + "\",\"name\":\"" + USER[2]
                + "\",\"profile_image_url\":\"http://127.0.0.1:" + http.getAddress().getPort() + "/images/" + USER[0] + ".png\"}";
        } else if (path.startsWith("/1.1/")) {
            status = 401;
            body = "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}";
        } else {
            status = 404;
            body = "Not found";
        }
        System.out.println("[twitter] " + ex.getRequestMethod() + " " + path + " -> " + status);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
