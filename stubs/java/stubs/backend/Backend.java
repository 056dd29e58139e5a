// Stand-in for the app's backend server (which can't be had): a small working replacement, run
// with the JDK's HttpServer inside the JVM of the tests (or alone through main, on port 8089).
// It answers every endpoint the app calls (POST, form-urlencoded; saveImages/ multipart) in the
// JSON shapes the app's beans read, keeps its state in memory (State), checks the device's
// "Authorization: jwt <token>" header, and serves its placeholder images, the uploaded images and
// two small HTML pages (GET). Mail it would send (codes) goes to an outbox that it also prints.
// Payments go to a Gateway (stubs.gateway), by default one that declines.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubs.gateway.DecliningGateway;
import stubs.gateway.Gateway;

/** The stand-in backend: start it, read its state, expire its tokens, reset it. */
public class Backend {

    public static final int DEFAULT_PORT = 8089;
    static final String EXPIRED = "Signature has expired.";
    static final long TOKEN_LIFETIME_MILLIS = 24L * 60 * 60 * 1000;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** The calls whose bean reads its message from data.messsage (sic). */
    private static final Set<String> MESSSAGE_PATHS = Set.of("primaryLayoutImages/", "secondaryLayoutImages/");

    private static Backend running;
    private static final String STOP_OTHER = "stubs.backend.stop";

    /** What the server holds; tests assert on it. */
    public final State state = new State();
    /** "http://localhost:<port>/". */
    public final String baseUrl;
    final Catalogue catalogue;
    final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, Handler> handlers = new HashMap<>();
    /** Issued device tokens and when each expires (epoch millis). */
    private final Map<String, Long> tokens = new HashMap<>();
    private Gateway gateway = new DecliningGateway();

    /** One endpoint: takes the call, returns the whole JSON reply. */
    interface Handler {
        JsonObject handle(Request request);
    }

    /** Thrown by a handler to answer result "error" with the text in data.result and data.message. */
    static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    /**
     * Starts the server on the port (0 = any free port) once per JVM; later calls return it. Test
     * classes run in Robolectric sandboxes, each with its own copy of this class: a server another
     * copy started is stopped first (through the JVM-wide system properties), so the port is free.
     */
    public static synchronized Backend start(int port) {
        if (running == null) {
            Object other = System.getProperties().remove(STOP_OTHER);
            if (other instanceof Runnable) ((Runnable) other).run();
            running = new Backend(port);
            System.getProperties().put(STOP_OTHER, (Runnable) running::stop);
        }
        return running;
    }

    public static void main(String[] args) {
        System.out.println("Stand-in backend listening at " + start(DEFAULT_PORT).baseUrl);
    }

    private Backend(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        catalogue = new Catalogue(baseUrl);
        new AccountApi(this);
        new ContentApi(this);
        new ShopApi(this);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
    }

    public void stop() {
        synchronized (Backend.class) {
            if (executor.isShutdown()) return;
            server.stop(0);
            executor.shutdownNow();
            if (running == this) running = null;
        }
    }

    /** Makes every issued device token expired, so the next call gets "Signature has expired.". */
    public void expireTokens() {
        synchronized (state) {
            tokens.replaceAll((token, expires) -> 0L);
        }
    }

    /** Forgets devices, tokens, users, products, orders and the rest, keeps the catalogue, and
     * puts back the declining gateway. */
    public void reset() {
        synchronized (state) {
            state.clear();
            tokens.clear();
            gateway = new DecliningGateway();
        }
    }

    /** The gateway that create_an_accept_transaction/ charges (a test may install a paying one). */
    public void setGateway(Gateway gateway) {
        synchronized (state) {
            this.gateway = gateway;
        }
    }

    /** The code of the newest mail to the address, or null. */
    public String lastCode(String email) {
        synchronized (state) {
            for (int i = state.outbox.size() - 1; i >= 0; i--) {
                if (state.outbox.get(i).to.equalsIgnoreCase(email)) return state.outbox.get(i).code;
            }
            return null;
        }
    }

    // ---- for the endpoint classes

    void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    Gateway gateway() {
        return gateway;
    }

    String issueToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        tokens.put(token, System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS);
        return token;
    }

    /** A six-digit code for a mail. */
    String code() {
        return String.format("%06d", random.nextInt(1_000_000));
    }

    void mail(String to, String subject, String body, String code) {
        State.Mail mail = new State.Mail(to, subject, body, code);
        state.outbox.add(mail);
        System.out.println("[backend mail]\n" + mail + "\n");
    }

    /** The user named by the call's uuid field. */
    State.User user(Request request) {
        State.User user = state.userByUuid(request.get("uuid"));
        if (user == null) throw new Fail("User not found.");
        return user;
    }

    static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'"));
    }

    static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** A JSON object from key, value pairs; values are JSON elements, strings or Gson-able. */
    static JsonObject obj(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            object.add((String) pairs[i], value instanceof JsonElement ? (JsonElement) value
                    : value instanceof String ? new JsonPrimitive((String) value) : GSON.toJsonTree(value));
        }
        return object;
    }

    static JsonObject ok(JsonObject data) {
        return reply("success", data);
    }

    /** The envelope {response: {result, message}, data}; the message is the data's own. */
    static JsonObject reply(String result, JsonObject data) {
        String message = data.has("message") ? data.get("message").getAsString()
                : data.has("messsage") ? data.get("messsage").getAsString() : result;
        JsonObject envelope = obj("response", obj("result", result, "message", message));
        envelope.add("data", data);
        return envelope;
    }

    static JsonObject error(String text) {
        return reply("error", obj("result", text, "message", text));
    }

    // ---- HTTP

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            if (exchange.getRequestMethod().equals("GET")) {
                serveFile(exchange, path);
            } else if (handlers.containsKey(path)) {
                call(exchange, path);
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void call(HttpExchange exchange, String path) throws IOException {
        Request request = new Request(exchange);
        JsonObject reply;
        int status = 200;
        synchronized (state) {
            state.calls.add(new State.Call(path, request.form));
            String header = exchange.getRequestHeaders().getFirst("Authorization");
            Long expires = header != null && header.startsWith("jwt ") ? tokens.get(header.substring(4).trim()) : null;
            if (path.equals("deviceRegistration/") || path.equals("deviceLogin/")) {
                reply = handle(path, request);
            } else if (expires == null) {
                status = 401;
                reply = obj("detail", header == null ? "Authentication credentials were not provided."
                        : "Error decoding signature.");
            } else if (expires < System.currentTimeMillis()) {
                reply = reply("error", obj(MESSSAGE_PATHS.contains(path) ? "messsage" : "message", EXPIRED));
            } else {
                reply = handle(path, request);
            }
        }
        send(exchange, status, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject handle(String path, Request request) {
        try {
            return handlers.get(path).handle(request);
        } catch (Fail fail) {
            return error(fail.getMessage());
        }
    }

    /** images/ (the placeholders), uploads/ (what the app sent) and pages/ (catalogue HTML). */
    private void serveFile(HttpExchange exchange, String path) throws IOException {
        String name = path.substring(path.indexOf('/') + 1);
        byte[] bytes = null;
        String type = "image/png";
        if (path.startsWith("images/") && !name.contains("/")) {
            try (InputStream in = Backend.class.getResourceAsStream("/backend/images/" + name)) {
                if (in != null) bytes = in.readAllBytes();
            }
        } else if (path.startsWith("uploads/")) {
            synchronized (state) {
                for (State.Upload upload : state.uploads) {
                    if (upload.name.equals(name)) {
                        bytes = upload.bytes;
                        type = upload.contentType == null ? "application/octet-stream" : upload.contentType;
                    }
                }
            }
        } else if (path.startsWith("pages/") && catalogue.root.getAsJsonObject("pages").has(name)) {
            bytes = catalogue.root.getAsJsonObject("pages").get(name).getAsString().getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        }
        if (bytes == null) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, type, bytes);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }
}
