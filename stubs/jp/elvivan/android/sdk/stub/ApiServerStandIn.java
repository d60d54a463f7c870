// Stand-in for the sign-in service's REST API server (tests and the example only): a loopback HTTP server on
// 127.0.0.1:18081 with its own users, friends, groups, OTPs and tokens. It answers the paths of
// jp.elvivan.android.sdk.request.UrlBuilder in the formats the request classes parse, checks
// X-Line-ChannelToken, and answers errors as {"statusCode", "statusMessage"}.
package jp.elvivan.android.sdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps all its state in static maps that live for the whole JVM and are never reset, so users,
 * tokens and inboxes carry over from one test to the next. Sign-in is a chain of single-use
 * handoffs: POST /v1/otp stores an OTP, requestToken consumes that OTP for a request token tied to
 * its channelId, /v1/accessToken consumes the request token for an access and refresh pair, and a
 * refresh consumes the refresh token and retires the old access token. Every other path acts for
 * the user of an unexpired access token. A failNext entry for a path is removed and thrown before
 * any routing, Failure sets the answered status, and any other exception answers 400.
 */
public final class ApiServerStandIn {

    public static final int PORT = 18081;
    public static final String URL = "http://127.0.0.1:" + PORT;
    /** An access token lives this long (ms) unless a test expires it. */
    private static final long TOKEN_LIFETIME = 60 * 60 * 1000L;

    private static final class Token {
        final String mid;
        final String refreshToken;
        volatile long expire;

        Token(String mid, String refreshToken, long expire) {
            this.mid = mid;
            this.refreshToken = refreshToken;
            this.expire = expire;
        }
    }

    private static final class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    // mid -> {displayName, pictureUrl, statusMessage}
    private static final Map<String, String[]> users = new LinkedHashMap<String, String[]>();
    private static final Map<String, List<String>> friends = new HashMap<String, List<String>>();
    private static final Map<String, List<String>> favorites = new HashMap<String, List<String>>();
    /** The users who play the channel's game. */
    private static final List<String> channelPlayers = new ArrayList<String>();
    // group mid -> {name, pictureUrl}, and its members
    private static final Map<String, String[]> groups = new LinkedHashMap<String, String[]>();
    private static final Map<String, List<String>> groupMembers = new HashMap<String, List<String>>();

    // otpId -> {otp, channelId}; request token -> {mid, channelId}
    private static final Map<String, String[]> otps = new ConcurrentHashMap<String, String[]>();
    private static final Map<String, String[]> requestTokens = new ConcurrentHashMap<String, String[]>();
    private static final Map<String, Token> accessTokens = new ConcurrentHashMap<String, Token>();
    private static final Map<String, String> refreshTokens = new ConcurrentHashMap<String, String>();
    /** Events received, per recipient. */
    private static final Map<String, List<JSONObject>> inboxes = new ConcurrentHashMap<String, List<JSONObject>>();
    // path -> {status, message} of the next request to that path
    private static final Map<String, Object[]> failures = new ConcurrentHashMap<String, Object[]>();

    private static HttpServer server;

    private ApiServerStandIn() {
    }

    private static void user(String mid, String displayName, String... friendMids) {
        users.put(mid, new String[] {displayName, URL + "/images/" + mid, displayName + "'s status"});
        friends.put(mid, new ArrayList<String>(Arrays.asList(friendMids)));
        favorites.put(mid, new ArrayList<String>());
    }

    /** Starts the server once per test JVM, with its users, friends and groups. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        user("u1", "Alice", "u2", "u3", "u4", "u5");
        user("u2", "Bob", "u1", "u3");
        user("u3", "Carol", "u1", "u2");
        user("u4", "Dave", "u1");
        user("u5", "Erin", "u1");
        user("u6", "Frank");
        favorites.get("u1").addAll(Arrays.asList("u3", "u5"));
        channelPlayers.addAll(Arrays.asList("u1", "u2", "u4", "u6"));
        groups.put("g1", new String[] {"Team", URL + "/images/g1"});
        groupMembers.put("g1", new ArrayList<String>(Arrays.asList("u1", "u2", "u3")));
        groups.put("g2", new String[] {"Others", URL + "/images/g2"});
        groupMembers.put("g2", new ArrayList<String>(Arrays.asList("u4", "u6")));

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int status = 200;
                JSONObject answer;
                try {
                    answer = answer(exchange);
                } catch (Failure failure) {
                    status = failure.status;
                    answer = error(failure.status, failure.getMessage());
                } catch (Exception e) {
                    status = 400;
                    answer = error(status, String.valueOf(e));
                }
                byte[] body = answer.toString().getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(status, body.length);
                OutputStream output = exchange.getResponseBody();
                output.write(body);
                output.close();
            }
        });
        server.start();
    }

    // ---- what the messenger app stand-in and the tests ask of the server

    /** Signs in as mid for the given OTP: the request token that the access token is exchanged for. */
    public static String requestToken(String otpId, String otp, String mid) {
        String[] issued = otps.remove(otpId);
        if (issued == null || !issued[0].equals(otp) || !users.containsKey(mid)) {
            throw new IllegalArgumentException("no such OTP or user");
        }
        String token = UUID.randomUUID().toString();
        requestTokens.put(token, new String[] {mid, issued[1]});
        return token;
    }

    /** Makes the access token expired, as time would. */
    public static void expire(String accessToken) {
        accessTokens.get(accessToken).expire = System.currentTimeMillis() - 1;
    }

    /** Makes the next request to path fail with the given HTTP status and message. */
    public static void failNext(String path, int status, String message) {
        failures.put(path, new Object[] {status, message});
    }

    public static boolean isAccessTokenValid(String accessToken) {
        return accessTokens.containsKey(accessToken);
    }

    public static List<JSONObject> events(String mid) {
        List<JSONObject> events = inboxes.get(mid);
        return events == null ? new ArrayList<JSONObject>() : events;
    }

    // ---- the API

    private static JSONObject answer(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String body = read(exchange.getRequestBody());

        Object[] failure = failures.remove(path);
        if (failure != null) {
            throw new Failure((Integer) failure[0], (String) failure[1]);
        }
        if (method.equals("POST") && path.equals("/v1/otp")) {
            String otpId = UUID.randomUUID().toString();
            String otp = UUID.randomUUID().toString();
            otps.put(otpId, new String[] {otp, form(body).get("channelId")});
            return new JSONObject().put("otpId", otpId).put("otp", otp);
        }
        if (method.equals("POST") && path.equals("/v1/accessToken")) {
            Map<String, String> form = form(body);
            String[] issued = requestTokens.remove(String.valueOf(form.get("requestToken")));
            if (issued == null || !issued[1].equals(form.get("channelId"))) {
                throw new Failure(400, "invalid request token");
            }
            return issue(issued[0]);
        }
        if (method.equals("POST") && path.equals("/v1/accessToken/refresh")) {
            String accessToken = refreshTokens.remove(String.valueOf(form(body).get("refreshToken")));
            if (accessToken == null) {
                throw new Failure(401, "invalid refresh token");
            }
            return issue(accessTokens.remove(accessToken).mid);
        }

        // Every other call acts for the user of its access token.
        String accessToken = String.valueOf(exchange.getRequestHeaders().getFirst("X-Line-ChannelToken"));
        Token token = accessTokens.get(accessToken);
        if (token == null) {
            throw new Failure(401, "invalid access token");
        }
        if (token.expire < System.currentTimeMillis()) {
            throw new Failure(401, "access token expired");
        }
        String mid = token.mid;

        if (method.equals("DELETE") && path.equals("/v1/logout")) {
            accessTokens.remove(accessToken);
            refreshTokens.remove(token.refreshToken);
            return new JSONObject().put("result", "OK");
        }
        if (method.equals("GET") && path.equals("/v1/profile")) {
            return contact(mid);
        }
        if (method.equals("POST") && path.equals("/v1/profile/image")) {
            String pictureUrl = URL + "/images/" + form(body).get("id");
            users.get(mid)[1] = pictureUrl;
            return new JSONObject().put("result", pictureUrl);
        }
        if (method.equals("GET") && path.equals("/v1/friends")) {
            return page(friends.get(mid), query, "contacts");
        }
        if (method.equals("GET") && path.equals("/v1/friends/favorite")) {
            return page(favorites.get(mid), query, "contacts");
        }
        if (method.equals("GET") && path.equals("/v1/friends/channel")) {
            List<String> players = new ArrayList<String>(friends.get(mid));
            players.retainAll(channelPlayers);
            return page(players, query, "contacts");
        }
        if (method.equals("GET") && path.equals("/v1/profiles")) {
            List<String> known = new ArrayList<String>();
            for (String each : query.get("mids").split(",")) {
                if (users.containsKey(each)) {
                    known.add(each);
                }
            }
            return page(known, null, "contacts");
        }
        if (method.equals("POST") && path.equals("/v1/events")) {
            JSONObject event = new JSONObject(body);
            JSONArray to = event.getJSONArray("to");
            JSONArray failed = new JSONArray();
            for (int i = 0; i < to.length(); i++) {
                String recipient = to.getString(i);
                if (friends.get(mid).contains(recipient)) {
                    if (!inboxes.containsKey(recipient)) {
                        inboxes.put(recipient, new CopyOnWriteArrayList<JSONObject>());
                    }
                    inboxes.get(recipient).add(event.put("from", mid));
                } else {
                    failed.put(recipient);
                }
            }
            return new JSONObject().put("version", 1).put("timestamp", System.currentTimeMillis())
                    .put("messageId", UUID.randomUUID().toString()).put("failedMids", failed);
        }
        if (method.equals("GET") && path.equals("/v1/groups")) {
            List<String> own = new ArrayList<String>();
            for (String group : groups.keySet()) {
                if (groupMembers.get(group).contains(mid)) {
                    own.add(group);
                }
            }
            return page(own, query, "groups");
        }
        if (method.equals("GET") && path.startsWith("/v1/groups/") && path.endsWith("/members")) {
            List<String> members = groupMembers.get(path.substring("/v1/groups/".length(), path.length() - "/members".length()));
            if (members == null || !members.contains(mid)) {
                throw new Failure(404, "no such group");
            }
            return page(members, query, "contacts");
        }
        throw new Failure(404, "not found: " + method + " " + path);
    }

    private static JSONObject issue(String mid) throws Exception {
        String accessToken = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        long expire = System.currentTimeMillis() + TOKEN_LIFETIME;
        accessTokens.put(accessToken, new Token(mid, refreshToken, expire));
        refreshTokens.put(refreshToken, accessToken);
        return new JSONObject().put("mid", mid).put("accessToken", accessToken).put("expire", expire)
                .put("refreshToken", refreshToken);
    }

    private static JSONObject contact(String mid) throws Exception {
        String[] user = users.get(mid);
        return new JSONObject().put("mid", mid).put("displayName", user[0]).put("pictureUrl", user[1])
                .put("statusMessage", user[2]);
    }

    /** One page (start is 1-based) of users or groups; the whole list when query is null. */
    private static JSONObject page(List<String> mids, Map<String, String> query, String key) throws Exception {
        int start = query == null ? 1 : Integer.parseInt(query.get("start"));
        int display = query == null ? mids.size() : Integer.parseInt(query.get("display"));
        JSONArray entries = new JSONArray();
        for (int i = start - 1; i < Math.min(mids.size(), start - 1 + display); i++) {
            String mid = mids.get(i);
            entries.put(groups.containsKey(mid)
                    ? new JSONObject().put("mid", mid).put("name", groups.get(mid)[0]).put("pictureUrl", groups.get(mid)[1])
                    : contact(mid));
        }
        return new JSONObject().put("count", entries.length()).put("start", start).put("display", display)
                .put("total", mids.size()).put(key, entries);
    }

    private static JSONObject error(int statusCode, String statusMessage) {
        try {
            return new JSONObject().put("statusCode", statusCode).put("statusMessage", statusMessage);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String encoded) throws Exception {
        Map<String, String> values = new HashMap<String, String>();
        if (encoded != null && encoded.length() > 0) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                values.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static String read(InputStream input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = input.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        return bytes.toString("UTF-8");
    }
}
