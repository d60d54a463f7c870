// Stand-in for the analytics server (tests and the example only): a loopback HTTP server on 127.0.0.1:18082 that
// takes the growthy POSTs, decodes the X-Growthy-UA header and the body with the protocol's
// encoding (AES keyed by the X-Growthy-App-ID, as hex), keeps every request it received and
// answers 200, 400 for a request it cannot decode, 404 for an unknown path, 503 while refusing.
package com.linecorp.common.android.growthy.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AnalyticsServerStandIn {

    public static final int PORT = 18082;

    private static final Set<String> PATHS = new HashSet<String>(Arrays.asList(
            "/v2/common/heartbeat", "/v2/common/new-account", "/v2/common/time/play",
            "/v2/common/time/return", "/v2/event/launch", "/v2/common/ad-track", "/v2/event/install",
            "/v2/profile", "/v2/profile?update", "/v2/event", "/v2/event/present/send",
            "/v2/event/present/receive", "/v2/event/sequence"));

    /** One request as received: path with its query, app id, decoded UA and body, status answered. */
    public static final class Request {
        public final String path;
        public final String appId;
        public final String ua;
        public final String body;
        public final int status;

        Request(String path, String appId, String ua, String body, int status) {
            this.path = path;
            this.appId = appId;
            this.ua = ua;
            this.body = body;
            this.status = status;
        }
    }

    private static final List<Request> requests = new CopyOnWriteArrayList<Request>();
    private static volatile boolean refusing;
    private static HttpServer server;

    private AnalyticsServerStandIn() {
    }

    /** Starts the server once per test JVM. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                receive(exchange);
            }
        });
        server.start();
    }

    /** The requests received so far, oldest first. */
    public static List<Request> requests() {
        return requests;
    }

    /** While true, every request is kept and answered 503. */
    public static void refuse(boolean refuse) {
        refusing = refuse;
    }

    private static void receive(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String path = exchange.getRequestURI().getRawPath() + (query == null ? "" : "?" + query);
        String appId = exchange.getRequestHeaders().getFirst("X-Growthy-App-ID");
        String ua = null;
        String body = null;
        int status;
        if (!"POST".equals(exchange.getRequestMethod()) || !PATHS.contains(path)) {
            status = 404;
        } else {
            try {
                ua = decode(appId, exchange.getRequestHeaders().getFirst("X-Growthy-UA"));
                String raw = readAll(exchange.getRequestBody());
                // Heartbeat and new-account carry an empty body; the others are encoded.
                body = raw.isEmpty() ? "" : decode(appId, raw);
                status = refusing ? 503 : 200;
            } catch (Exception e) {
                status = 400;
            }
        }
        requests.add(new Request(path, appId, ua, body, status));
        System.out.println("analytics stand-in: " + status + " POST " + path + " app=" + appId
                + " ua=" + ua + " body=" + body);
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    /** The inverse of the protocol's encoding: hex of AES("LG," + text) keyed by the app id. */
    private static String decode(String appId, String hex) throws Exception {
        if (appId == null || appId.isEmpty() || hex == null || hex.length() % 2 != 0) {
            throw new IllegalArgumentException("not encoded");
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        // The key is the app id repeated to 16 bytes, or its first 16 characters.
        StringBuilder key = new StringBuilder();
        while (key.length() < 16) {
            key.append(appId);
        }
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec(key.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"));
        String text = new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        if (!text.startsWith("LG,")) {
            throw new IllegalArgumentException("not encoded");
        }
        return text.substring(3);
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
