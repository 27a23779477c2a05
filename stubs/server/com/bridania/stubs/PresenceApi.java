package com.bridania.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the presence service (expositions/{expoId}/...), which can't be had here. Every
 * call needs an Authorization header.
 * GET configurations answers stubs/data/presence/{expoId}/configurations.json with an ETag (its
 * SHA-1), or 304 when If-None-Match names that ETag. POST logs keeps the posted logs (200 for a
 * JSON object, 400 otherwise), which GET logs lists as {"logs": [...]}. PUT live_messages/{id}
 * answers stubs/data/presence/{expoId}/live_messages/{id}.json, or 204 when there is none.
 * Bodies go out gzipped when the client accepts gzip.
 */
class PresenceApi {
    static final String PATH = "/expositions/";

    /** expo id → posted logs */
    private static final Map<String, JsonArray> logs = new HashMap<>();

    static synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(PATH.length()).split("/");
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || auth.isEmpty()) {
            StubServer.send(exchange, 401, "Authorization needed");
            return;
        }
        String call = exchange.getRequestMethod() + " " + (path.length > 1 ? path[1] : "");
        File expo = new File(StubServer.dataDir, "presence/" + path[0]);
        if (call.equals("GET configurations") && path.length == 2) {
            File file = new File(expo, "configurations.json");
            if (!file.isFile()) {
                StubServer.send(exchange, 404, "Not found");
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            String etag = "\"" + sha1(body) + "\"";
            exchange.getResponseHeaders().set("ETag", etag);
            if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                StubServer.send(exchange, 304, "");
            } else {
                sendJson(exchange, body);
            }
        } else if (call.equals("POST logs") && path.length == 2) {
            JsonElement posted;
            try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                posted = JsonParser.parseReader(reader);
            } catch (RuntimeException e) {
                posted = null;
            }
            if (posted == null || !posted.isJsonObject()) {
                StubServer.send(exchange, 400, "A JSON object is needed");
                return;
            }
            logs.computeIfAbsent(path[0], id -> new JsonArray()).add(posted);
            sendJson(exchange, "{}".getBytes(StandardCharsets.UTF_8));
        } else if (call.equals("GET logs") && path.length == 2) {
            JsonObject response = new JsonObject();
            response.add("logs", logs.getOrDefault(path[0], new JsonArray()));
            sendJson(exchange, response.toString().getBytes(StandardCharsets.UTF_8));
        } else if (call.equals("PUT live_messages") && path.length == 3) {
            File file = new File(expo, "live_messages/" + path[2].replace("..", "") + ".json");
            if (file.isFile()) {
                sendJson(exchange, Files.readAllBytes(file.toPath()));
            } else {
                StubServer.send(exchange, 204, "");
            }
        } else {
            StubServer.send(exchange, 404, "Not found");
        }
    }

    private static void sendJson(HttpExchange exchange, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accepted != null && accepted.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                out.write(body);
            }
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            body = zipped.toByteArray();
        }
        StubServer.send(exchange, 200, body);
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
