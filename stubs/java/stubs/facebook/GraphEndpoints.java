// Stand-in for Facebook's Graph API (graph.<domain>), which can't be had here: the endpoints the
// app's Graph requests and album pictures reach, on the JDK's HttpsServer with the key in
// facebook/graph-server.p12, and the state behind them (the access tokens it issued, whether the
// user has albums). The user, the albums and the placeholder photos come from
// facebook/albums.json and facebook/images/ on the class path.
package stubs.facebook;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import static stubs.StandIns.cursor;
import static stubs.StandIns.cursorIndex;
import static stubs.StandIns.query;
import static stubs.StandIns.send;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Paths may carry the Graph version first (/v8.0/me/albums), as the SDK sends them.
 * <ul>
 * <li>GET /me: the signed-in user (id, name, first_name, last_name, email).</li>
 * <li>GET /me/albums?fields&amp;limit&amp;after: the user's albums, at most 25 a page, as
 * {"data":[{id, name, count, cover_photo}],"paging":{"cursors":{before, after},"next"}}; "next"
 * only when more follow.</li>
 * <li>GET /&lt;album&gt;/photos?fields&amp;offset&amp;limit: the album's photos from offset, at
 * most 100 a page, each with "images" [{source, width, height}], "picture", "link", "width",
 * "height".</li>
 * <li>GET /&lt;album&gt;/picture?type=album&amp;access_token: the album's cover image.</li>
 * <li>GET /images/&lt;file&gt;: the placeholder photos the "source" fields point at.</li>
 * <li>POST /stand-in/access_token, /stand-in/revoke, /stand-in/has_albums?value=true|false: the
 * controls tests use through {@link GraphServer}; Facebook has no such thing.</li>
 * </ul>
 * Every Graph call needs an access_token it issued; otherwise it answers HTTP 400 with an
 * OAuthException, code 190. Anything else gets a GraphMethodException, code 100. Lists always
 * carry "paging", an empty one too.
 */
class GraphEndpoints {
    static final String PING = "facebook graph stand-in";
    private static final String PASSWORD = "stand-in";
    private static final int ALBUM_PAGE_SIZE = 25;
    private static final int PHOTO_PAGE_SIZE = 100;

    private final JsonObject user;
    private final JsonArray albums;
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();
    private volatile boolean userHasAlbums = true;

    /** Binds the port and serves; a BindException means the port is taken. */
    GraphEndpoints(int port) throws IOException {
        JsonObject root = JsonParser.parseString(new String(resource("albums.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        user = root.getAsJsonObject("user");
        albums = root.getAsJsonArray("albums");
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "facebook-graph-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = GraphEndpoints.class.getResourceAsStream("/facebook/graph-server.p12")) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, PASSWORD.toCharArray());
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/v\\d+\\.\\d+/", "/");
        Map<String, String> query = query(exchange);
        if (path.startsWith("/stand-in/")) {
            control(exchange, path, query);
        } else if (path.startsWith("/images/")) {
            image(exchange, path.substring("/images/".length()));
        } else if (!"GET".equals(exchange.getRequestMethod())) {
            error(exchange, 400, "GraphMethodException", 100, "Unsupported post request.");
        } else if (!accessTokens.contains(query.getOrDefault("access_token", ""))) {
            error(exchange, 400, "OAuthException", 190, "Error validating access token: The session is invalid.");
        } else if (path.equals("/me")) {
            // The fields parameter is ignored here and the whole user object from albums.json
            // comes back, whereas Graph answers /me with only id and name unless fields names
            // more.
            send(exchange, 200, "application/json", user.toString());
        } else if (path.equals("/me/albums")) {
            albums(exchange, query);
        } else if (path.matches("/\\d+/photos") && album(path) != null) {
            photos(exchange, album(path), query);
        } else if (path.matches("/\\d+/picture") && album(path) != null) {
            JsonArray photos = album(path).getAsJsonArray("photos");
            image(exchange, photos.size() > 0 ? photos.get(0).getAsString() : "");
        } else {
            error(exchange, 400, "GraphMethodException", 100, "Unsupported get request.");
        }
    }

    private void control(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if (path.equals("/stand-in/ping")) {
            send(exchange, 200, "text/plain", PING);
        } else if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "POST only");
        } else if (path.equals("/stand-in/access_token")) {
            byte[] bytes = new byte[24];
            random.nextBytes(bytes);
            String token = "EAAB" + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
            accessTokens.add(token);
            send(exchange, 200, "text/plain", token);
        } else if (path.equals("/stand-in/revoke")) {
            accessTokens.clear();
            send(exchange, 200, "text/plain", "revoked");
        } else if (path.equals("/stand-in/has_albums")) {
            userHasAlbums = Boolean.parseBoolean(query.get("value"));
            send(exchange, 200, "text/plain", String.valueOf(userHasAlbums));
        } else {
            send(exchange, 404, "text/plain", "Not found");
        }
    }

    private JsonObject album(String path) {
        String id = path.split("/")[1];
        for (JsonElement album : albums) {
            if (userHasAlbums && album.getAsJsonObject().get("id").getAsString().equals(id)) {
                return album.getAsJsonObject();
            }
        }
        return null;
    }

    /** Cursor paging: "after" is the cursor of the last album of the page before. */
    private void albums(HttpExchange exchange, Map<String, String> query) throws IOException {
        int total = userHasAlbums ? albums.size() : 0;
        int limit = number(query.get("limit"), ALBUM_PAGE_SIZE, ALBUM_PAGE_SIZE);
        int from = Math.min(total, query.containsKey("after") ? cursorIndex(query.get("after")) + 1 : 0);
        int to = Math.min(total, from + limit);
        // Every album carries id, name, count and cover_photo whatever fields asks for, unlike
        // Graph, which returns the fields requested.
        JsonArray data = new JsonArray();
        for (int index = from; index < to; index++) {
            JsonObject album = albums.get(index).getAsJsonObject();
            JsonArray photos = album.getAsJsonArray("photos");
            JsonObject item = new JsonObject();
            item.add("id", album.get("id"));
            item.add("name", album.get("name"));
            item.addProperty("count", photos.size());
            if (photos.size() > 0) {
                JsonObject cover = new JsonObject();
                cover.addProperty("id", photoId(album, 0));
                item.add("cover_photo", cover);
            }
            data.add(item);
        }
        JsonObject cursors = new JsonObject();
        JsonObject paging = new JsonObject();
        if (to > from) {
            cursors.addProperty("before", cursor(from));
            cursors.addProperty("after", cursor(to - 1));
            if (to < total) {
                Map<String, String> next = new HashMap<>(query);
                next.put("after", cursor(to - 1));
                paging.addProperty("next", base(exchange) + "me/albums?" + encode(next));
            }
        }
        paging.add("cursors", cursors);
        JsonObject body = new JsonObject();
        body.add("data", data);
        body.add("paging", paging);
        send(exchange, 200, "application/json", body.toString());
    }

    /** Offset paging, as the app asks for it. */
    private void photos(HttpExchange exchange, JsonObject album, Map<String, String> query) throws IOException {
        JsonArray photos = album.getAsJsonArray("photos");
        int limit = number(query.get("limit"), 25, PHOTO_PAGE_SIZE);
        int from = Math.min(photos.size(), number(query.get("offset"), 0, Integer.MAX_VALUE));
        int to = Math.min(photos.size(), from + limit);
        JsonArray data = new JsonArray();
        // Every photo carries the same fields whatever fields asks for, unlike Graph, which
        // returns only the fields requested, plus id.
        for (int index = from; index < to; index++) {
            String file = photos.get(index).getAsString();
            int[] size = pngSize(file);
            String source = base(exchange) + "images/" + file;
            JsonObject image = new JsonObject();
            image.addProperty("height", size[1]);
            image.addProperty("width", size[0]);
            image.addProperty("source", source);
            JsonArray images = new JsonArray();
            images.add(image);
            JsonObject item = new JsonObject();
            item.addProperty("id", photoId(album, index));
            item.add("images", images);
            item.addProperty("picture", source);
            item.addProperty("link", base(exchange) + "photo.php?fbid=" + photoId(album, index));
            item.addProperty("height", size[1]);
            item.addProperty("width", size[0]);
            data.add(item);
        }
        JsonObject paging = new JsonObject();
        if (to < photos.size()) {
            Map<String, String> next = new HashMap<>(query);
            next.put("offset", String.valueOf(to));
            paging.addProperty("next", base(exchange) + album.get("id").getAsString() + "/photos?" + encode(next));
        }
        JsonObject body = new JsonObject();
        body.add("data", data);
        body.add("paging", paging);
        send(exchange, 200, "application/json", body.toString());
    }

    private static String photoId(JsonObject album, int index) {
        return album.get("id").getAsString() + String.format("%04d", index + 1);
    }

    private void image(HttpExchange exchange, String name) throws IOException {
        byte[] bytes = name.isEmpty() || name.contains("/") || name.contains("..") ? null : resource("images/" + name);
        if (bytes == null) {
            send(exchange, 404, "text/plain", "Not found");
            return;
        }
        send(exchange, 200, "image/png", bytes);
    }

    /** Width and height from the PNG's IHDR chunk. */
    private static int[] pngSize(String file) throws IOException {
        byte[] png = resource("images/" + file);
        java.nio.ByteBuffer header = java.nio.ByteBuffer.wrap(png, 16, 8);
        return new int[]{header.getInt(), header.getInt()};
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = GraphEndpoints.class.getResourceAsStream("/facebook/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    /** https://&lt;the host the request named&gt;/ */
    private static String base(HttpExchange exchange) {
        return "https://" + exchange.getRequestHeaders().getFirst("Host") + "/";
    }

    private static int number(String value, int otherwise, int most) {
        try {
            return value == null ? otherwise : Math.max(0, Math.min(most, Integer.parseInt(value.trim())));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String encode(Map<String, String> query) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : query.entrySet()) {
            if (text.length() > 0) text.append('&');
            text.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
        }
        return text.toString();
    }

    private static void error(HttpExchange exchange, int status, String type, int code, String message) throws IOException {
        // The error object lacks the fbtrace_id that Graph includes in its errors.
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("type", type);
        error.addProperty("code", code);
        JsonObject body = new JsonObject();
        body.add("error", error);
        send(exchange, status, "application/json", body.toString());
    }
}
