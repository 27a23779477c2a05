package com.bridania.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the account schedule sync (api/Schedule.svc/DoStuffSync): for an account
 * (username, password, in a POST form body) or a Facebook user (fbid, fbtoken, checked with
 * FacebookGraph), plus udid and app, it answers {"Result": "OK" or "NONE", "UserEvents": [...]}
 * with the user's events from stubs/data/schedule/accounts.json, kept in memory. 401 for a wrong
 * login, 400 for a request without a login, udid or app.
 */
class ScheduleSync {
    static final String PATH = "/api/Schedule.svc/DoStuffSync";

    private static JsonObject users;

    static synchronized void handle(HttpExchange exchange) throws IOException {
        if (users == null) {
            users = read("schedule/accounts.json");
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        Map<String, String> form = query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JsonObject user;
        if (isEmpty(query.get("udid")) || isEmpty(query.get("app"))) {
            user = null;
        } else if (!isEmpty(query.get("fbid"))) {
            if (!query.get("fbid").equals(FacebookGraph.userIdOfToken(query.get("fbtoken")))) {
                StubServer.send(exchange, 401, "Unauthorized");
                return;
            }
            user = find(users.getAsJsonArray("facebook"), "id", query.get("fbid"));
            if (user == null) {
                user = new JsonObject();
                user.addProperty("id", query.get("fbid"));
                user.add("events", new JsonArray());
                users.getAsJsonArray("facebook").add(user);
            }
        } else if (!isEmpty(form.get("username")) && !isEmpty(form.get("password"))) {
            user = find(users.getAsJsonArray("accounts"), "username", form.get("username"));
            if (user == null || !user.get("password").getAsString().equals(form.get("password"))) {
                StubServer.send(exchange, 401, "Unauthorized");
                return;
            }
        } else {
            user = null;
        }
        if (user == null) {
            StubServer.send(exchange, 400, "Bad Request");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("Result", user.getAsJsonArray("events").size() > 0 ? "OK" : "NONE");
        answer.add("UserEvents", user.getAsJsonArray("events"));
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        StubServer.send(exchange, 200, answer.toString());
    }

    static JsonObject find(JsonArray users, String key, String value) {
        for (JsonElement user : users) {
            if (user.getAsJsonObject().get(key).getAsString().equals(value)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * The decoded parameters of a raw query string.
     */
    static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> parameters = new HashMap<>();
        for (String parameter : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int equals = parameter.indexOf('=');
            if (equals > 0) {
                parameters.put(URLDecoder.decode(parameter.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(parameter.substring(equals + 1), "UTF-8"));
            }
        }
        return parameters;
    }

    static JsonElement readJson(String name) throws IOException {
        File file = new File(StubServer.dataDir, name);
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    static JsonObject read(String name) throws IOException {
        return readJson(name).getAsJsonObject();
    }
}
