package com.bridania.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Facebook graph's friends list (GET me/friends?fields=...&access_token=...):
 * the friends of the user whose token it is (stubs/data/facebook/users.json), each with the
 * fields asked for, as {"data": [...]}; 400 (OAuthException) for an unknown token.
 */
class FacebookGraph {
    static final String PATH = "/me/friends";

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = ScheduleSync.query(exchange.getRequestURI().getRawQuery());
        JsonObject user = user(query.get("access_token"));
        if (user == null) {
            StubServer.send(exchange, 400, "{\"error\":{\"message\":\"Invalid OAuth access token.\",\"type\":\"OAuthException\",\"code\":190}}");
            return;
        }
        List<String> fields = Arrays.asList(query.getOrDefault("fields", "id,name").split(","));
        // Every friend in the data file is listed, and the answer has no paging, unlike the Graph
        // API, which lists only friends who also use and authorised the same app, and pages them.
        JsonArray friends = new JsonArray();
        for (JsonElement friend : user.getAsJsonArray("friends")) {
            JsonObject answer = new JsonObject();
            for (Map.Entry<String, JsonElement> field : friend.getAsJsonObject().entrySet()) {
                if (field.getKey().equals("id") || fields.contains(field.getKey())) {
                    answer.add(field.getKey(), field.getValue());
                }
            }
            friends.add(answer);
        }
        JsonObject answer = new JsonObject();
        answer.add("data", friends);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        StubServer.send(exchange, 200, answer.toString());
    }

    /**
     * The id of the user whose access token it is, or null.
     */
    static String userIdOfToken(String token) throws IOException {
        JsonObject user = user(token);
        return user == null ? null : user.get("id").getAsString();
    }

    private static JsonObject user(String token) throws IOException {
        for (JsonElement user : ScheduleSync.readJson("facebook/users.json").getAsJsonArray()) {
            if (user.getAsJsonObject().get("token").getAsString().equals(token)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }
}
