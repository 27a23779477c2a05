/*
 * Numbers each shortened URL by its 1-based place in one shared list, which redirect reads back
 * under the same lock.
 */
package com.bridania.stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the URL shortener (a YOURLS-style yourls-api.php): action=shorturl keeps the long
 * URL and answers {"shorturl": ...}; GET s/{n} sends the browser on to the long URL.
 */
class Shortener {
    static final String PATH = "/yourls-api.php";
    static final String SHORT_PATH = "/s/";

    private static final List<String> longUrls = new ArrayList<>();

    static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
        int urlStart = query.indexOf("url=");
        if (!query.contains("action=shorturl") || urlStart < 0) {
            StubServer.send(exchange, 400, "{\"message\":\"missing url\"}");
            return;
        }
        int code;
        synchronized (longUrls) {
            // Keeps the rest of the query raw, not percent-decoded as YOURLS does.
            longUrls.add(query.substring(urlStart + 4));
            code = longUrls.size();
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.addProperty("shorturl", "http://" + exchange.getRequestHeaders().getFirst("Host") + SHORT_PATH + code);
        StubServer.send(exchange, 200, answer.toString());
    }

    static void redirect(HttpExchange exchange) throws IOException {
        String code = exchange.getRequestURI().getPath().substring(SHORT_PATH.length());
        synchronized (longUrls) {
            int index = code.matches("[0-9]+") ? Integer.parseInt(code) - 1 : -1;
            if (index < 0 || index >= longUrls.size()) {
                StubServer.send(exchange, 404, "Unknown short URL");
                return;
            }
            exchange.getResponseHeaders().set("Location", longUrls.get(index));
        }
        StubServer.send(exchange, 301, "");
    }
}
