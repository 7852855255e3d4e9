/*
 * STAND-IN for the SDK's server (a game's server is not rebuilt here): a small JDK HTTP server on
 * 127.0.0.1:18090, the address of the manifest's GK_SERVER_URL, started by the tests and the example
 * in their own JVM. It serves no pages (Robolectric's WebView fetches none), only the two APIs the SDK calls:
 *   GET  /api/pay_confirm?open_id=...  {"code":0} (unpaid) unless markPaid(open_id) was called, then {"code":1}
 *   POST /api/app_error                keeps each body it receives (see errorReports)
 */
package com.zaltaro.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SdkServerStub {
    private static HttpServer server;
    private static final Set<String> paidOpenIds = ConcurrentHashMap.newKeySet();
    private static final List<String> errorReports = new CopyOnWriteArrayList<>();

    private SdkServerStub() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18090), 0);
        server.createContext("/api/pay_confirm", exchange -> {
            String openId = queryValue(exchange.getRequestURI().getRawQuery(), "open_id");
            answer(exchange, 200, paidOpenIds.contains(openId) ? "{\"code\":1}" : "{\"code\":0}");
        });
        server.createContext("/api/app_error", exchange -> {
            errorReports.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer(exchange, 200, "{\"code\":1}");
        });
        server.start();
    }

    /** The order of this open_id counts as paid from now on. */
    public static void markPaid(String openId) {
        paidOpenIds.add(openId);
    }

    /** Each body POSTed to /api/app_error, oldest first. */
    public static List<String> errorReports() {
        return errorReports;
    }

    private static String queryValue(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
