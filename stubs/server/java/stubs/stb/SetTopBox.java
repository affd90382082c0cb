/*
 * STAND-IN for a set-top box on the local network: the device the app's Devices screen finds by mDNS
 * and pushes videos to (the app's side is com.ixdezo.api.discovery.apis.StbApi and JmDnsScanner).
 * It answers the box's HTTP API on port 8080 of the address the app's scanner binds to (the first
 * non-loopback IPv4 address, else IPv6, else JmDNS's own choice: Connectivity.getConnectionAddress):
 *   GET /api/info                            -> {"name": its name}
 *   GET /api/push2tv/vod/<id>[/<seconds>]    -> 200, remembering the last push
 * and announces itself there by mDNS (JmDNS 3.4.1) as a "_ixdezo._tcp.local." service.
 * Start: SetTopBox.main [name] (default "Stub Box").
 */
package stubs.stb;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public final class SetTopBox {
    public static final int PORT = 8080;
    public static final String TYPE = "_ixdezo._tcp.local.";
    private static final Pattern PUSH = Pattern.compile("/api/push2tv/vod/([^/]+)(?:/(\\d+))?");

    private final String name;
    private final String address;
    private volatile String lastPush = "";
    private volatile int pushes;
    private volatile int infos;

    public static void main(String[] args) throws IOException {
        SetTopBox box = start(args.length > 0 ? args[0] : "Stub Box");
        System.out.println("set-top box stand-in \"" + box.name + "\" on http://" + box.address() + ":" + PORT + "/, announced as " + TYPE);
    }

    /** Announces the box, then answers its API; returns after the announcement (several seconds). */
    public static SetTopBox start(String name) throws IOException {
        return new SetTopBox(name);
    }

    private SetTopBox(String name) throws IOException {
        this.name = name;
        InetAddress address = scannerAddress(true);
        if (address == null) address = scannerAddress(false);
        // no address: the app's scanner and this box both leave the choice to JmDNS
        JmDNS jmdns = address != null ? JmDNS.create(address, "stub-box") : JmDNS.create();
        ServiceInfo info = ServiceInfo.create(TYPE, name, PORT, "set-top box stand-in");
        jmdns.registerService(info);
        // the API answers on the IPv4 address the announcement carries, which the app connects to
        this.address = info.getInet4Addresses()[0].getHostAddress();
        HttpServer http = HttpServer.create(new InetSocketAddress(this.address, PORT), 0);
        http.createContext("/api/", this::handle);
        http.start();
    }

    /** The address the box answers on, as the app finds it. */
    public String address() {
        return address;
    }

    /** The last push received: "<vod id>" or "<vod id>/<seconds>"; "" before the first. */
    public String lastPush() {
        return lastPush;
    }

    /** How many pushes the box has received. */
    public int pushes() {
        return pushes;
    }

    /** How many /api/info requests (pings, connects, polls) the box has answered. */
    public int infos() {
        return infos;
    }

    /** The same choice as the app's Connectivity.getConnectionAddress: first non-loopback address of the family. */
    private static InetAddress scannerAddress(boolean ipv4) throws IOException {
        for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                if (!addr.isLoopbackAddress() && (addr instanceof Inet4Address) == ipv4) return addr;
            }
        }
        return null;
    }

    private void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        Matcher push = PUSH.matcher(path);
        int code = 200;
        String body = "";
        if (!x.getRequestMethod().equals("GET")) {
            code = 405;
        } else if (path.equals("/api/info")) {
            JsonObject info = new JsonObject();
            info.addProperty("name", name);
            body = info.toString();
            infos++;
        } else if (push.matches()) {
            synchronized (this) {
                lastPush = push.group(2) == null ? push.group(1) : push.group(1) + "/" + push.group(2);
                pushes++;
            }
        } else {
            code = 404;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json");
        x.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        x.getResponseBody().write(bytes);
        x.close();
    }
}
