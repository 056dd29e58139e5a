// Helpers shared by the stand-ins for outside servers that can't be had here (Instagram's servers
// in stubs/instagram, Facebook's Graph API in stubs/facebook): reading a request's query,
// answering it, the opaque cursors of their lists, and the calls tests make to their controls.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public final class StandIns {

    private StandIns() {
    }

    /** Starts the stand-in's server, which binds its port in one call. */
    public interface Server {
        void start() throws IOException;
    }

    /**
     * Starts the server, unless its port is served already by a copy of the same stand-in that
     * answers the ping (started in another Robolectric sandbox of this JVM): then that one serves.
     */
    public static void startOrJoin(Server server, String pingUrl, String ping) {
        try {
            server.start();
        } catch (BindException e) {
            if (!ping.equals(call("GET", pingUrl))) {
                throw new IllegalStateException("The port of " + pingUrl + " is taken by something else", e);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The request's query parameters, decoded. */
    public static Map<String, String> query(HttpExchange exchange) {
        String raw = exchange.getRequestURI().getRawQuery();
        return raw == null ? new HashMap<>() : pairs(raw);
    }

    /** The name=value pairs of a query or form text (a=1&amp;b=2), decoded. */
    public static Map<String, String> pairs(String text) {
        Map<String, String> values = new HashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    public static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Cursors are opaque to the app: the base64 of the item's index. */
    public static String cursor(int index) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(String.valueOf(index).getBytes(StandardCharsets.UTF_8));
    }

    public static int cursorIndex(String cursor) {
        try {
            return Integer.parseInt(new String(Base64.getUrlDecoder().decode(cursor), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            return Integer.MAX_VALUE - 1;
        }
    }

    /** Calls a stand-in's URL (a control) and returns the text it answers. */
    public static String call(String method, String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
