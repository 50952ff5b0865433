// Stand-in for the app's backend (no server of the product can be had): a small HTTP server on
// loopback that answers each endpoint of retrofit/ApiInterface that the app calls, from what it
// stores (users, coins, claims) and the request. Bodies use the app's encoding (aes/Crypto): AES/CBC
// with the body key as key and IV, Base64 text; error bodies are plain JSON {"message"}.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public final class Backend {

    /** A handler's answer: the reply JSON, encrypted on the way out. */
    public interface Handler {
        JSONObject handle(Request request) throws Exception;
    }

    /** Thrown by a handler to answer with an HTTP error code and a plain {"message"} body. */
    public static final class Refusal extends RuntimeException {
        final int code;

        public Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: its path parameters, its decrypted JSON body, its raw bytes. */
    public static final class Request {
        public final Map<String, String> path = new HashMap<>();
        public final Map<String, String> query = new HashMap<>();
        public JSONObject body = new JSONObject();
        public byte[] raw = new byte[0];
        public String contentType = "";

        public int pathInt(String name) {
            return Integer.parseInt(path.get(name));
        }
    }

    /** A registered user and what the backend keeps for it. */
    public static final class User {
        public int regId;
        public String uniqueId;
        public String name = "";
        public String email = "";
        public String mobileNumber = "";
        public String country = "IN";
        public String referralCode = "";
        public String photoUrl = "";
        public String androidKey = "";
        public User parent;
        public boolean verified;
        public int balance;
        public final List<JSONObject> transactions = new ArrayList<>();
        /** State that one group of endpoints keeps for this user, by name. */
        public final JSONObject data = new JSONObject();
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String template, Handler handler) {
            this.method = method;
            this.parts = template.split("/");
            this.handler = handler;
        }

        boolean matches(String method, String[] path, Request request) {
            if (!this.method.equals(method) || path.length != parts.length) return false;
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) {
                    params.put(parts[i].substring(1, parts[i].length() - 1), path[i]);
                } else if (!parts[i].equals(path[i])) {
                    return false;
                }
            }
            request.path.putAll(params);
            return true;
        }
    }

    private final HttpServer server;
    private final byte[] key;
    private final List<Route> routes = new ArrayList<>();
    /** The settings that GET v2/dashboard/setting/{id} hands out; tests and the start change them. */
    public final JSONObject settings;
    /** This stand-in's own address (http://127.0.0.1:port), which the icon and page addresses it hands out name. */
    public final String address;
    public final Map<Integer, User> users = new LinkedHashMap<>();
    private int nextRegId = 1;
    private int nextTransactionId = 1;

    private Backend(int port, String bodyKey, String settings) throws Exception {
        key = new byte[16];
        byte[] b = bodyKey.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(b, 0, key, 0, Math.min(b.length, 16));
        address = "http://127.0.0.1:" + port;
        this.settings = new JSONObject(settings.replace("{address}", address));
        AccountRoutes.register(this);
        HubRoutes.register(this);
        ProfileRoutes.register(this);
        OfferRoutes.register(this);
        OfferRoutesTwo.register(this);
        SupportRoutes.register(this);
        GameRoutes.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.createContext("/icons/", this::icon);
        server.start();
    }

    /**
     * Starts on 127.0.0.1:port with the app's body key and the settings in stubs/server/settings.json,
     * whose {address} is this stand-in's own address.
     */
    public static Backend start(int port, String bodyKey) throws Exception {
        return start(port, bodyKey, "stubs/server/settings.json");
    }

    public static Backend start(int port, String bodyKey, String settingsFile) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get(settingsFile)), StandardCharsets.UTF_8);
        return new Backend(port, bodyKey, text);
    }

    public void stop() {
        server.stop(0);
    }

    public void route(String method, String template, Handler handler) {
        routes.add(new Route(method, template, handler));
    }

    // ---- users and coins ----

    public synchronized User newUser() {
        User user = new User();
        user.regId = nextRegId++;
        user.uniqueId = Long.toHexString(Double.doubleToLongBits(Math.random())) + user.regId;
        user.referralCode = "RZ" + (1000 + user.regId);
        users.put(user.regId, user);
        return user;
    }

    /** The user that the body's regId and uniqueId name, or null. */
    public synchronized User user(JSONObject body) {
        User user = users.get(body.optInt("regId", -1));
        if (user == null) return null;
        String uniqueId = body.optString("uniqueId", null);
        return uniqueId == null || uniqueId.equals(user.uniqueId) ? user : null;
    }

    /** The user of the request, or a refusal with status false when there is none. */
    public User requireUser(JSONObject body) {
        User user = user(body);
        if (user == null) throw new Refusal(401, "Unknown user");
        return user;
    }

    public synchronized User userByCode(String referralCode) {
        for (User u : users.values()) if (u.referralCode.equalsIgnoreCase(referralCode)) return u;
        return null;
    }

    /**
     * Adds the coins that the user earned and records the transaction for the coin history, with the
     * action type by which the history (adapters/CreditAdapter) names it.
     */
    public synchronized void addCoins(User user, int coins, int actionType) throws Exception {
        user.balance += coins;
        JSONObject t = new JSONObject();
        t.put("id", nextTransactionId++);
        t.put("coins", coins);
        t.put("actionType", actionType);
        t.put("transactionDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()));
        user.transactions.add(t);
    }

    public static JSONObject ok() throws Exception {
        return new JSONObject().put("status", true).put("message", "Done").put("messageHindi", "हो गया");
    }

    public static JSONObject fail(String message) throws Exception {
        return new JSONObject().put("status", false).put("message", message).put("messageHindi", message);
    }

    public static JSONArray array(List<JSONObject> items) {
        JSONArray a = new JSONArray();
        for (JSONObject o : items) a.put(o);
        return a;
    }

    // ---- the body encoding of aes/Crypto ----

    public String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    public String decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return new String(cipher.doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
    }

    private void serve(HttpExchange exchange) throws IOException {
        int code = 200;
        String reply;
        try {
            Request request = new Request();
            String[] path = exchange.getRequestURI().getPath().replaceAll("^/+", "").split("/");
            String query = exchange.getRequestURI().getQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) request.query.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            request.raw = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            request.contentType = type == null ? "" : type;
            if (request.raw.length > 0 && !request.contentType.startsWith("multipart/")) {
                request.body = new JSONObject(decrypt(new String(request.raw, StandardCharsets.UTF_8)));
            }
            Route route = null;
            for (Route r : routes) {
                if (r.matches(exchange.getRequestMethod(), path, request)) {
                    route = r;
                    break;
                }
            }
            if (route == null) throw new Refusal(404, "No such endpoint");
            JSONObject answer;
            synchronized (this) {
                answer = route.handler.handle(request);
            }
            reply = request.contentType.startsWith("multipart/") ? answer.toString() : encrypt(answer.toString());
        } catch (Refusal r) {
            code = r.code;
            reply = JSONObject.quote(r.getMessage());
            reply = "{\"message\":" + reply + "}";
        } catch (Exception e) {
            code = 500;
            reply = "{\"message\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** GET icons/...: every icon and share image that the offers name is one placeholder, a solid square. */
    private void icon(HttpExchange exchange) throws IOException {
        BufferedImage square = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = square.createGraphics();
        g.setColor(new Color(0x2E7D32));
        g.fillRect(0, 0, 96, 96);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(square, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
