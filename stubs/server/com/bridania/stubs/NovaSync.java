package com.bridania.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for the two-way schedule sync (POST api/Schedule.svc/sync): the body's Username and
 * Password name an account of stubs/data/schedule/accounts.json; its events, kept in memory, get
 * EventsToAdd and lose EventsToRemove ("1,2,3"), and the answer is {"UserEvents": [...]}. A wrong
 * login answers 401 {"ResponseMessage": "Bad Login"}, a body that is not such JSON 400.
 */
class NovaSync {
    static final String PATH = "/api/Schedule.svc/sync";

    private static JsonArray accounts;

    static synchronized void handle(HttpExchange exchange) throws IOException {
        if (accounts == null) {
            accounts = ScheduleSync.read("schedule/accounts.json").getAsJsonArray("accounts");
        }
        JsonObject request;
        try {
            request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            request.get("Username").getAsString();
            request.get("Password").getAsString();
        } catch (RuntimeException e) {
            send(exchange, 400, "Bad Request", null);
            return;
        }
        JsonObject account = ScheduleSync.find(accounts, "username", request.get("Username").getAsString());
        if (account == null || !account.get("password").getAsString().equals(request.get("Password").getAsString())) {
            send(exchange, 401, "Bad Login", null);
            return;
        }
        JsonArray events = account.getAsJsonArray("events");
        for (String id : ids(request, "EventsToAdd")) {
            if (!events.contains(new JsonPrimitive(Long.parseLong(id)))) {
                events.add(Long.parseLong(id));
            }
        }
        for (String id : ids(request, "EventsToRemove")) {
            events.remove(new JsonPrimitive(Long.parseLong(id)));
        }
        send(exchange, 200, "OK", events);
    }

    private static Iterable<String> ids(JsonObject request, String key) {
        JsonElement ids = request.get(key);
        return ids == null || ids.getAsString().isEmpty() ? Arrays.<String>asList() : Arrays.asList(ids.getAsString().split(","));
    }

    private static void send(HttpExchange exchange, int status, String message, JsonArray events) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("ResponseMessage", message);
        if (events != null) {
            answer.add("UserEvents", events);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        StubServer.send(exchange, status, answer.toString());
    }
}
