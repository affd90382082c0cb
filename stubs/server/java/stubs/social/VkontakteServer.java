/*
 * STAND-IN for VKontakte's sign-in page (oauth.vk.com/oauth/authorize, implicit flow) and its API method
 * users.get (api.vk.com/method/users.get); the app's settings api_social_vkontakte_* point here. The
 * sign-in page approves at once for the one account signed in to this stand-in and redirects to the
 * redirect_uri with the access token in the fragment, as VK does after the user taps "Allow".
 * Start: VkontakteServer.main [port] (default 18082).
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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class VkontakteServer {
    public static final int DEFAULT_PORT = 18082;
    /** The account signed in to this stand-in: id, first name, last name. */
    private static final String[] USER = {"300001", "Ivan", "Petrov"};

    private final HttpServer http;
    /** Issued access tokens -> user id. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("[vk] stand-in listening on 127.0.0.1:" + (args.length > 0 ? args[0] : DEFAULT_PORT));
    }

    /** Starts the stand-in on 127.0.0.1; when the port is taken, another one already serves it: null. */
    public static VkontakteServer start(int port) throws IOException {
        try {
            return new VkontakteServer(port);
        } catch (BindException e) {
            return null;
        }
    }

    private VkontakteServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String body;
        if (path.equals("/oauth/authorize") && query.containsKey("redirect_uri")) {
            String client = query.getOrDefault("client_id", "");
            String fragment = "error=invalid_client&error_description=client_id+is+missing";
            if (!client.isEmpty()) {
                // One token per app and account, so every sign-in of the account gives the same one.
                String token = "vk-" + client + "-" + USER[0];
                tokens.put(token, USER[0]);
                // expires_in says one day, but the token stays in the map for as long as the
                // server runs, so it never expires here.
                fragment = "access_token=" + token + "&expires_in=86400&user_id=" + USER[0];
            }
            ex.getResponseHeaders().set("Location", query.get("redirect_uri") + "#" + fragment);
            status = 302;
            body = "Redirecting to the app";
        } else if (path.equals("/method/users.get")) {
            body = tokens.containsKey(query.getOrDefault("access_token", ""))
                ? "{\"response\":[{\"id\":" + USER[0] + ",\"first_name\":\"" + USER[1] + "\",\"last_name\":\"" + USER[2]
                    + (query.getOrDefault("fields", "").contains("photo") ? "\",\"photo\":\"http://127.0.0.1:" + http.getAddress().getPort() + "/images/" + USER[0] + ".jpg" : "") + "\"}]}"
                : "{\"error\":{\"error_code\":5,\"error_msg\":\"User authorization failed: invalid access_token.\"}}";
        } else {
            status = 404;
            body = "Not found";
        }
        System.out.println("[vk] " + ex.getRequestMethod() + " " + path + " -> " + status);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
