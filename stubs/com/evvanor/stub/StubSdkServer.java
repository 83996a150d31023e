/*
 * Stand-in for the SDK server, which can't be had here. A small in-memory server on the JDK's
 * HttpServer, started in-process by the tests and the demo runner on the port of sdk.api.host.
 * It decrypts each request as the SDK encrypts it, does the work behind each URL of Constants
 * (players by device, activation, game settings, roles, heartbeats, orders, channel order notices,
 * real-name, advert events, the maintenance notice, update information, the H5 payment page and
 * its notify URL, the szdiyibo extra reports, images) and answers in the SDK's reply format.
 * Billing stand-in: an order stays unpaid until its notify URL is called, and nothing here calls it.
 */
package com.evvanor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class StubSdkServer {
    private static StubSdkServer instance;

    /** Game id to its settings: open_heartbeat, latest_version, download_url. */
    public final Map<String, JSONObject> games = new HashMap<>();
    /** User id to player: user_id, guid, device, real_pi. */
    public final Map<String, JSONObject> users = new HashMap<>();
    /** "user id/role id" to the role, with the level each report (create, login, level) gave. */
    public final Map<String, JSONObject> roles = new HashMap<>();
    /** Order id to order: user_id, amount, state (unpaid, paid). */
    public final Map<String, JSONObject> orders = new HashMap<>();
    public final List<String> activations = new ArrayList<>();
    public final List<JSONObject> heartbeats = new ArrayList<>();
    public final List<JSONObject> adverts = new ArrayList<>();
    public final List<JSONObject> extendReports = new ArrayList<>();
    /** Every channel order notice received, accepted or not. */
    public final List<JSONObject> notices = new ArrayList<>();
    /** Image name to PNG bytes, served at /img/name. */
    public final Map<String, byte[]> images = new HashMap<>();
    public final List<String> imageRequests = new ArrayList<>();
    public String maintenanceNotice = "";
    public final String baseUrl;
    private int nextUserId = 10001;
    private int nextOrderId = 1;

    /**
     * The running server, started once on the port of sdk.api.host (a free port, which then
     * becomes sdk.api.host, when it is unset).
     */
    public static synchronized StubSdkServer start() throws IOException {
        if (instance == null) {
            String host = System.getProperty("sdk.api.host");
            int port = host == null ? 0 : URI.create(host).getPort();
            instance = new StubSdkServer(port);
            System.setProperty("sdk.api.host", instance.baseUrl);
        }
        return instance;
    }

    private StubSdkServer(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Forgets all data, so each test starts from an empty server. */
    public synchronized void clear() {
        games.clear(); users.clear(); roles.clear(); orders.clear(); activations.clear(); heartbeats.clear();
        adverts.clear(); extendReports.clear(); notices.clear(); images.clear(); imageRequests.clear();
        maintenanceNotice = "";
    }

    /** Makes an unpaid order, as order/create does. */
    public synchronized String createOrder(String userId, int amount) throws JSONException {
        String orderId = "OR" + (nextOrderId++);
        orders.put(orderId, new JSONObject().put("order_id", orderId).put("user_id", userId)
                .put("amount", amount).put("state", "unpaid"));
        return orderId;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String action = params.get("ct") + "/" + params.get("ac");
        Reply reply;
        try {
            if (path.startsWith("/img/")) {
                reply = image(path.substring(5));
            } else {
                reply = route(action, params);
            }
        } catch (JSONException | RuntimeException e) {
            reply = new Reply(500, e.toString(), null, false);
        }
        System.out.println("[stub sdk server] " + (path.startsWith("/img/") ? path : action) + ": " + reply.log);
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(200, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(String action, Map<String, String> raw) throws JSONException {
        if (action.equals("sdk/downtime")) {
            return new Reply(maintenanceNotice, "maintenance notice '" + maintenanceNotice + "'");
        }
        if (action.equals("order/h5_notify")) {
            JSONObject order = orders.get(raw.get("order_id"));
            if (order == null) {
                return new Reply("fail", "notify for unknown order " + raw.get("order_id"));
            }
            order.put("state", "paid");
            return new Reply("success", "order " + raw.get("order_id") + " paid");
        }
        if (action.startsWith("extend/")) {
            return extendReport(action.substring(7), raw);
        }
        if (action.startsWith("notice/") && !action.equals("notice/tx")) {
            return orderNotice(action, raw);
        }
        boolean sdkCipher = action.equals("sdk/advert");
        String ts = raw.get("ts");
        String json = ts == null || raw.get("p") == null ? "" : decrypt(raw.get("p"), key(ts, sdkCipher || action.equals("order/h5")), sdkCipher);
        if (json.isEmpty()) {
            return new Reply(1001, "cipher error", null, sdkCipher);
        }
        JSONObject p = new JSONObject(json);
        JSONObject game = games.get(p.optString("game_id"));
        JSONObject user = users.get(p.optString("user_id"));
        switch (action) {
            case "order/h5":
                return h5Page(p);
            case "notice/tx":
                return orderNotice(action, toMap(p));
            case "sdk/active":
                activations.add(device(p));
                return new Reply(0, "ok", new JSONObject().put("activations", activations.size()), false)
                        .log("activated device " + device(p));
            case "sdk/init":
                if (game == null) {
                    return new Reply(1, "unknown game " + p.optString("game_id"), null, false);
                }
                return new Reply(0, "ok", game, false).log("init game " + p.optString("game_id") + " " + game);
            case "sdk/update":
                if (game == null) {
                    return new Reply(1, "unknown game " + p.optString("game_id"), null, false);
                }
                String latest = game.optString("latest_version");
                boolean update = compareVersions(p.optString("game_version"), latest) < 0;
                return new Reply(0, "ok", new JSONObject().put("need_update", update ? 1 : 0)
                        .put("version", latest).put("download_url", update ? game.optString("download_url") : ""), false)
                        .log("version " + p.optString("game_version") + " of " + latest + ", update " + update);
            case "user/login":
                if (game == null) {
                    return new Reply(1, "unknown game " + p.optString("game_id"), null, false);
                }
                return login(p);
        }
        if (user == null) {
            return new Reply(2, "unknown user " + p.optString("user_id"), null, sdkCipher);
        }
        switch (action) {
            case "sdk/advert":
                adverts.add(p);
                return new Reply(0, "ok", new JSONObject().put("event_id", adverts.size()), true)
                        .log("advert event " + adverts.size() + " of user " + p.optString("user_id"));
            case "user/heartbeat":
                heartbeats.add(p);
                return new Reply(0, "ok", new JSONObject().put("interval", 5), false).log("heartbeat of user "
                        + p.optString("user_id") + " on server " + p.optString("server_id") + ", next in 5 min");
            case "user/realname":
                return realName(user, p);
            case "role/create":
            case "role/login":
            case "role/level":
                String roleKey = p.optString("user_id") + "/" + p.optString("role_id");
                JSONObject role = roles.containsKey(roleKey) ? roles.get(roleKey) : new JSONObject();
                role.put("role_name", p.optString("role_name")).put("server_id", p.optString("server_id"))
                        .put(action.substring(5), p.optString("role_level"));
                roles.put(roleKey, role);
                return new Reply(0, "ok", new JSONObject().put("role_id", p.optString("role_id")), false)
                        .log("role " + roleKey + " " + action.substring(5) + " at level " + p.optString("role_level"));
            case "order/create":
                if (p.optInt("amount") <= 0) {
                    return new Reply(3, "bad amount " + p.optString("amount"), null, false);
                }
                String orderId = createOrder(p.optString("user_id"), p.optInt("amount"));
                return new Reply(0, "ok", new JSONObject().put("order_id", orderId), false)
                        .log("order " + orderId + " of " + p.optInt("amount") + " created, unpaid");
            case "order/state":
                JSONObject order = orders.get(p.optString("order_id"));
                if (order == null || !order.optString("user_id").equals(p.optString("user_id"))) {
                    return new Reply(4, "unknown order " + p.optString("order_id"), null, false);
                }
                if (!order.optString("state").equals("paid")) {
                    return new Reply(5, "order not paid", null, false).log("order " + p.optString("order_id") + " unpaid");
                }
                return new Reply(0, "ok", new JSONObject().put("order_id", p.optString("order_id")).put("state", "paid"), false)
                        .log("order " + p.optString("order_id") + " paid");
        }
        return new Reply(404, "unknown action " + action, null, false);
    }

    private Reply login(JSONObject p) throws JSONException {
        String device = device(p);
        JSONObject user = null;
        for (JSONObject known : users.values()) {
            if (known.optString("device").equals(device)) {
                user = known;
            }
        }
        boolean made = user == null;
        if (made) {
            String userId = String.valueOf(nextUserId++);
            user = new JSONObject().put("user_id", userId).put("guid", UUID.randomUUID().toString())
                    .put("device", device).put("real_pi", "");
            users.put(userId, user);
        }
        JSONObject data = new JSONObject().put("user_id", user.getString("user_id")).put("guid", user.getString("guid"))
                .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("real_pi", user.getString("real_pi"));
        return new Reply(0, "ok", data, false).log((made ? "new" : "known") + " player " + user.getString("user_id"));
    }

    /** Checks an 18-character id number (its check digit included) and a name, then gives the player a real_pi. */
    private Reply realName(JSONObject user, JSONObject p) throws JSONException {
        String name = p.optString("real_name");
        String id = p.optString("id_card").toUpperCase();
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        boolean valid = !name.isEmpty() && id.matches("\\d{17}[\\dX]");
        for (int i = 0; valid && i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        if (!valid || id.charAt(17) != "10X98765432".charAt(sum % 11)) {
            return new Reply(6, "invalid name or id number", null, false);
        }
        user.put("real_pi", md5(name + id).substring(0, 16));
        return new Reply(0, "ok", new JSONObject().put("real_pi", user.getString("real_pi")), false)
                .log("user " + user.getString("user_id") + " verified");
    }

    /** szdiyibo reports: sign = md5(channel + zjwl_gid + "0" + ts). */
    private Reply extendReport(String type, Map<String, String> p) throws JSONException {
        String sign = md5(p.get("channel") + p.get("zjwl_gid") + "0" + p.get("ts"));
        if (!sign.equals(p.get("sign"))) {
            return new Reply(7, "sign error", null, false);
        }
        extendReports.add(new JSONObject(p).put("type", type));
        return new Reply(0, "ok", new JSONObject().put("type", type), false)
                .log("channel report " + type + " of role " + p.get("role_id"));
    }

    private Reply orderNotice(String action, Map<String, String> p) throws JSONException {
        boolean known = orders.containsKey(p.get("order_id"));
        notices.add(new JSONObject(p).put("type", action).put("accepted", known));
        if (!known) {
            return new Reply(4, "unknown order " + p.get("order_id"), null, false);
        }
        return new Reply(0, "ok", new JSONObject().put("order_id", p.get("order_id")), false)
                .log("order notice accepted for " + p.get("order_id"));
    }

    /** The H5 payment page: its sign must match. Paying happens only through the notify URL. */
    private Reply h5Page(JSONObject p) {
        String sign = md5(p.optString("uid") + p.optString("server_id") + p.optString("server_name") + p.optString("role_id")
                + p.optString("callback_info") + p.optString("notify_url") + p.optString("timestamp"));
        JSONObject order = orders.get(p.optString("callback_info"));
        if (!sign.equals(p.optString("sign")) || order == null) {
            return new Reply("<html><body>sign error</body></html>", "payment page refused");
        }
        return new Reply("<html><body>Order " + p.optString("callback_info") + ": " + p.optString("product_name")
                + ", " + p.optString("fee") + ", " + order.optString("state") + "</body></html>",
                "payment page for order " + p.optString("callback_info"));
    }

    private Reply image(String name) {
        imageRequests.add(name);
        byte[] png = images.get(name);
        Reply reply = new Reply(png == null ? "" : "image", "image " + name + (png == null ? " missing" : ""));
        if (png != null) {
            reply.body = png;
            reply.type = "image/png";
        }
        return reply;
    }

    private static String device(JSONObject p) {
        return p.optString("android_id") + "/" + p.optString("utma");
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static Map<String, String> toMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.optString(key));
        }
        return map;
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    // The protocol's cipher, written from the client's side of it: the key is md5(ts) twice, its
    // even (common) or odd (SDK) characters; AES, ECB for common and CBC (IV = key's first 16) for
    // SDK; URL-safe Base64 without padding.

    public static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String key(String ts, boolean sdkPick) {
        String twice = md5(ts) + md5(ts);
        StringBuilder key = new StringBuilder();
        for (int i = sdkPick ? 1 : 0; i < twice.length(); i += 2) {
            key.append(twice.charAt(i));
        }
        return key.toString();
    }

    public static String encrypt(String text, String key, boolean cbc) {
        try {
            return Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(cipher(Cipher.ENCRYPT_MODE, key, cbc).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String decrypt(String text, String key, boolean cbc) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key, cbc).doFinal(Base64.getUrlDecoder().decode(text)),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static Cipher cipher(int mode, String key, boolean cbc) throws Exception {
        byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance(cbc ? "AES/CBC/PKCS5Padding" : "AES/ECB/PKCS5Padding");
        if (cbc) {
            cipher.init(mode, new SecretKeySpec(bytes, "AES"), new IvParameterSpec(bytes, 0, 16));
        } else {
            cipher.init(mode, new SecretKeySpec(bytes, "AES"));
        }
        return cipher;
    }

    /** A reply: the SDK's JSON format with encrypted data, or a plain body. */
    private static class Reply {
        byte[] body;
        String type = "text/html; charset=utf-8";
        String log;

        Reply(String plain, String log) {
            this.body = plain.getBytes(StandardCharsets.UTF_8);
            this.log = log;
        }

        Reply(int code, String msg, JSONObject data, boolean sdkCipher) {
            try {
                JSONObject json = new JSONObject().put("code", code).put("msg", msg);
                if (data != null) {
                    String ts = String.valueOf(System.currentTimeMillis());
                    json.put("data", new JSONObject().put("d", encrypt(data.toString(), key(ts, sdkCipher), sdkCipher)).put("ts", ts));
                }
                body = json.toString().getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
                log = code == 0 ? "ok" : "code " + code + ", " + msg;
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        Reply log(String text) {
            log = text;
            return this;
        }
    }
}
