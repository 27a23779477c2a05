package com.bridania.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Citizen user-account API (users/{appId}/...), a sign-in service that can't be
 * had here. Users live in memory, per app id: POST anonymous creates one for a device, POST
 * facebook turns that device's user into a Facebook user (any access token is taken as valid),
 * GET me describes the user of the Authorization token, POST push-tokens adds a push token.
 * Each login hands out a new token that expires in 30 days.
 */
class CitizenApi {
    static final String PATH = "/users/";
    private static final long TOKEN_LIFETIME_MS = 30L * 24 * 60 * 60 * 1000;

    /** token → user */
    private static final Map<String, JsonObject> users = new HashMap<>();

    static synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(PATH.length()).split("/");
        if (path.length != 2) {
            StubServer.send(exchange, 404, "Not found");
            return;
        }
        String appId = path[0];
        String call = exchange.getRequestMethod() + " " + path[1];
        if (call.equals("POST anonymous") || call.equals("POST facebook")) {
            JsonObject body = readBody(exchange);
            if (!body.has("device_id") || (call.equals("POST facebook") && !body.has("access_token"))) {
                StubServer.send(exchange, 400, "device_id and, for facebook, access_token are needed");
                return;
            }
            JsonObject user = call.equals("POST facebook") ? userOfDevice(appId, body.get("device_id").getAsString()) : null;
            if (user == null) {
                user = new JsonObject();
                user.addProperty("id", UUID.randomUUID().toString());
                user.addProperty("app_id", appId);
                user.addProperty("device_id", body.get("device_id").getAsString());
                user.add("push_tokens", new JsonArray());
            }
            user.addProperty("anonymous", call.equals("POST anonymous"));
            sendToken(exchange, user);
            return;
        }
        JsonObject user = users.get(exchange.getRequestHeaders().getFirst("Authorization"));
        if (user == null || !user.get("app_id").getAsString().equals(appId)) {
            StubServer.send(exchange, 401, "Unknown token");
        } else if (call.equals("GET me")) {
            sendJson(exchange, user);
        } else if (call.equals("POST push-tokens")) {
            user.getAsJsonArray("push_tokens").add(readBody(exchange));
            StubServer.send(exchange, 204, "");
        } else {
            StubServer.send(exchange, 404, "Not found");
        }
    }

    private static JsonObject userOfDevice(String appId, String deviceId) {
        for (JsonObject user : users.values()) {
            if (user.get("app_id").getAsString().equals(appId) && user.get("device_id").getAsString().equals(deviceId)) {
                return user;
            }
        }
        return null;
    }

    private static void sendToken(HttpExchange exchange, JsonObject user) throws IOException {
        String token = UUID.randomUUID().toString();
        users.put(token, user);
        JsonObject response = new JsonObject();
        response.addProperty("token", token);
        response.addProperty("expiration", System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        response.addProperty("anonymous", user.get("anonymous").getAsBoolean());
        sendJson(exchange, response);
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static void sendJson(HttpExchange exchange, JsonObject json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        StubServer.send(exchange, 200, json.toString());
    }
}
