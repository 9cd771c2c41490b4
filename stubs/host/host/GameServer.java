/*
 * Stand-in for the game's server (not in this project): a small HTTP server on loopback that
 * keeps players, activities and leaderboard settlements in memory and answers the API the game
 * server client (GamemamaClient) calls. Every request must carry a valid X-Signature. Leaderboards
 * are made from the scores the players saved under the leaderboard's code in their metadata.
 * A settlement record's id is its leaderboard code (the game confirms a settlement by that code),
 * so a confirm marks that leaderboard's records as claimed.
 * start() points the client at it through the setting "gamemama.baseUrl".
 */
package host;

import cn.privorio.toolkits.GamemamaClientLibrary;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class GameServer {

    public static final String BASE_URL_SETTING = "gamemama.baseUrl";
    static final String APP_CODE = GamemamaClientLibrary.APP_CODE;
    static final String SECRET = GamemamaClientLibrary.APP_SECRET;
    static final int NOT_FOUND = 5;
    static final int BAD_SIGNATURE = 401;

    private static HttpServer server;
    private static final Map<String, JsonObject> players = new LinkedHashMap<>();
    private static final JsonArray activities = new JsonArray();
    private static final List<JsonObject> settlements = new ArrayList<>();
    private static int nextUserId;

    /** Starts the server afresh, empty, and points the client at it. */
    public static synchronized void start() {
        stop();
        players.clear();
        activities.asList().clear();
        settlements.clear();
        nextUserId = 100001;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", GameServer::handle);
        server.start();
        System.setProperty(BASE_URL_SETTING, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** An activity whose metadata holds actId, running from startMs to endMs. */
    public static synchronized void addActivity(String actId, long startMs, long endMs) {
        JsonObject meta = new JsonObject();
        meta.addProperty("key", "actId");
        meta.addProperty("value", actId);
        JsonObject activity = new JsonObject();
        activity.add("metadata", new JsonArray());
        activity.getAsJsonArray("metadata").add(meta);
        activity.addProperty("hasEffectiveTime", true);
        activity.addProperty("effectiveStartTime", startMs);
        activity.addProperty("effectiveEndTime", endMs);
        activities.add(activity);
    }

    /** Another player, NAME in LOCATION with SCORE on the leaderboard BOARD, saved as the client saves one; returns its id. */
    public static synchronized String addPlayer(String userName, String location, String leaderboardCode, double score) {
        JsonObject player = new JsonObject();
        player.addProperty("userName", userName);
        player.addProperty("location", location);
        player.add("metadata", new JsonObject());
        player.getAsJsonObject("metadata").addProperty(leaderboardCode, score);
        return save(player).getAsJsonObject().getAsJsonObject("data").get("userId").getAsString();
    }

    /** Ends a period of a leaderboard: each player on it gets an unclaimed record of their rank. */
    public static synchronized void settle(String leaderboardCode, String settlementTag, int settlementInterval) {
        settlements.removeIf(r -> r.get("id").getAsString().equals(leaderboardCode));
        List<JsonObject> ranked = board(leaderboardCode, "");
        for (int i = 0; i < ranked.size(); i++) {
            JsonObject record = new JsonObject();
            record.addProperty("id", leaderboardCode);
            record.addProperty("playerId", ranked.get(i).get("userId").getAsString());
            record.addProperty("leaderboardCode", leaderboardCode);
            record.addProperty("settlementTag", settlementTag);
            record.addProperty("settlementInterval", settlementInterval);
            record.addProperty("rankingInLeaderboard", i + 1);
            record.addProperty("gotIt", false);
            settlements.add(record);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        synchronized (GameServer.class) {
            answer = signed(exchange, body) ? answer(exchange, body).toString()
                    : error(BAD_SIGNATURE, "invalid signature").toString();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * X-Signature = Base64(HMAC-SHA256(secret, Base64(appCode + X-Timestamp + X-Nonce + request
     * target + body of a POST + secret))).
     */
    private static boolean signed(HttpExchange exchange, String body) {
        String timestamp = exchange.getRequestHeaders().getFirst("X-Timestamp");
        String nonce = exchange.getRequestHeaders().getFirst("X-Nonce");
        String signature = exchange.getRequestHeaders().getFirst("X-Signature");
        if (timestamp == null || nonce == null || signature == null) return false;
        String target = exchange.getRequestURI().getRawPath();
        if (exchange.getRequestURI().getRawQuery() != null) target += "?" + exchange.getRequestURI().getRawQuery();
        String message = APP_CODE + timestamp + nonce + target
                + (exchange.getRequestMethod().equals("POST") ? body : "") + SECRET;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] data = Base64.getEncoder().encode(message.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(mac.doFinal(data)).equals(signature);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonElement answer(HttpExchange exchange, String body) {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        JsonObject json = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        if (path.equals("/api/system/time")) {
            JsonObject time = new JsonObject();
            time.addProperty("unixTimeMilliseconds", System.currentTimeMillis());
            return time;
        }
        String api = "/api/" + APP_CODE;
        if (!path.startsWith(api + "/")) return error(404, "no such api: " + path);
        path = path.substring(api.length());
        if (path.startsWith("/player/getById/")) {
            JsonObject player = players.get(path.substring("/player/getById/".length()));
            return player == null ? error(NOT_FOUND, "player not found") : success(player);
        }
        if (path.startsWith("/player/deleteById/")) {
            String userId = path.substring("/player/deleteById/".length());
            if (players.remove(userId) == null) return error(NOT_FOUND, "player not found");
            settlements.removeIf(r -> r.get("playerId").getAsString().equals(userId));
            return success(null);
        }
        switch (path) {
            case "/player/getByOpenId":
                for (JsonObject player : players.values()) {
                    if (account(player, query.get("provider"), query.get("openId")) != null) return success(player);
                }
                return error(NOT_FOUND, "player not found");
            case "/player/save":
                return save(json);
            case "/player/linkAccount":
            case "/player/unlinkAccount": {
                JsonObject player = players.get(string(json, "userId"));
                if (player == null) return error(NOT_FOUND, "player not found");
                JsonArray accounts = player.has("accounts") && player.get("accounts").isJsonArray()
                        ? player.getAsJsonArray("accounts") : new JsonArray();
                accounts.asList().removeIf(a -> string(a.getAsJsonObject(), "provider").equals(string(json, "provider")));
                if (path.equals("/player/linkAccount")) {
                    JsonObject account = new JsonObject();
                    account.addProperty("provider", string(json, "provider"));
                    account.addProperty("providerUserId", string(json, "providerUserId"));
                    accounts.add(account);
                }
                player.add("accounts", accounts);
                return success(player);
            }
            case "/standardLeaderboard/getRecords": {
                List<JsonObject> board = board(query.get("leaderboardCode"), query.getOrDefault("location", ""));
                int pageSize = Integer.parseInt(query.get("pageSize"));
                int from = Math.min(board.size(), (Integer.parseInt(query.get("page")) - 1) * pageSize);
                JsonObject data = new JsonObject();
                data.addProperty("leaderboardCode", query.get("leaderboardCode"));
                data.add("records", new JsonArray());
                board.subList(from, Math.min(board.size(), from + pageSize)).forEach(data.getAsJsonArray("records")::add);
                return success(data);
            }
            case "/event":
                return success(activities);
            case "/leaderboardSettlement/getRecords": {
                if (!players.containsKey(query.get("playerId"))) return error(NOT_FOUND, "player not found");
                JsonArray records = new JsonArray();
                settlements.stream().filter(r -> string(r, "playerId").equals(query.get("playerId"))).forEach(records::add);
                return success(records);
            }
            case "/leaderboardSettlement/confirm": {
                JsonArray confirmed = new JsonArray();
                for (JsonElement id : json.getAsJsonArray("recordIds")) {
                    for (JsonObject record : settlements) {
                        if (string(record, "id").equals(id.getAsString())) {
                            record.addProperty("gotIt", true);
                            confirmed.add(record);
                        }
                    }
                }
                return success(confirmed);
            }
            default:
                return error(404, "no such api: " + path);
        }
    }

    /** A player without userId is new and gets one; one with a userId must be held already. */
    private static JsonElement save(JsonObject player) {
        String userId = string(player, "userId");
        if (userId.isEmpty()) {
            userId = String.valueOf(nextUserId++);
            player.addProperty("userId", userId);
        } else if (!players.containsKey(userId)) {
            return error(NOT_FOUND, "player not found");
        }
        players.put(userId, player);
        return success(player);
    }

    /** The players with a numeric score under leaderboardCode (in location, if one is given), best first. */
    private static List<JsonObject> board(String leaderboardCode, String location) {
        List<JsonObject> records = new ArrayList<>();
        for (JsonObject player : players.values()) {
            JsonObject metadata = player.has("metadata") && player.get("metadata").isJsonObject()
                    ? player.getAsJsonObject("metadata") : new JsonObject();
            if (!location.isEmpty() && !location.equals(string(player, "location"))) continue;
            try {
                double score = Double.parseDouble(string(metadata, leaderboardCode));
                JsonObject record = new JsonObject();
                record.addProperty("userId", string(player, "userId"));
                record.addProperty("username", string(player, "userName"));
                record.addProperty("score", score);
                records.add(record);
            } catch (NumberFormatException noScore) {
                // not on this board
            }
        }
        records.sort((a, b) -> Double.compare(b.get("score").getAsDouble(), a.get("score").getAsDouble()));
        return records;
    }

    private static JsonObject account(JsonObject player, String provider, String openId) {
        if (!player.has("accounts") || !player.get("accounts").isJsonArray()) return null;
        for (JsonElement account : player.getAsJsonArray("accounts")) {
            JsonObject a = account.getAsJsonObject();
            if (string(a, "provider").equals(provider) && string(a, "providerUserId").equals(openId)) return a;
        }
        return null;
    }

    private static JsonObject success(JsonElement data) {
        JsonObject answer = error(0, "success");
        if (data != null) answer.add("data", data);
        return answer;
    }

    private static JsonObject error(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        answer.add("data", JsonNull.INSTANCE);
        return answer;
    }

    private static String string(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }
}
