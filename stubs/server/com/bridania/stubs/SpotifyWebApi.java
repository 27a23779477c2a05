/*
 * Answers three Web API routes from JSON files reread on every request: the caller is found by its
 * bearer token, then the path split on "/" picks /me, an artist's ten most popular tracks, or one
 * playlist joined with its tracks.
 */
package com.bridania.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the Spotify Web API (v1): the signed-in user (me), an artist's top tracks and a
 * user's playlist, from stubs/data/spotify. A request needs the bearer token of a user in
 * users.json: 401 without one, 403 for a user the app is not open to ("registered": false).
 * Given a market, a track is playable when the market is one of its available_markets.
 */
class SpotifyWebApi {
    static final String PATH = "/v1/";
    private static final int TOP_TRACKS = 10;

    static void handle(HttpExchange exchange) throws IOException {
        JsonObject user = user(exchange.getRequestHeaders().getFirst("Authorization"));
        if (user == null) {
            sendError(exchange, 401, "Invalid access token");
            return;
        }
        if (user.has("registered") && !user.get("registered").getAsBoolean()) {
            sendError(exchange, 403, "User not registered in the Developer Dashboard");
            return;
        }
        String[] path = exchange.getRequestURI().getPath().substring(PATH.length()).split("/");
        String market = queryParameter(exchange, "market");
        if (path.length == 1 && path[0].equals("me")) {
            JsonObject me = user.deepCopy();
            me.remove("token");
            me.remove("registered");
            StubServer.send(exchange, 200, me.toString());
        } else if (path.length == 3 && path[0].equals("artists") && path[2].equals("top-tracks")) {
            List<JsonObject> tracks = new ArrayList<>();
            for (JsonElement track : read("tracks.json")) {
                for (JsonElement artist : track.getAsJsonObject().getAsJsonArray("artists")) {
                    if (artist.getAsJsonObject().get("id").getAsString().equals(path[1])) {
                        tracks.add(track.getAsJsonObject());
                    }
                }
            }
            tracks.sort(Comparator.comparingInt((JsonObject track) -> track.get("popularity").getAsInt()).reversed());
            JsonArray top = new JsonArray();
            for (JsonObject track : tracks.subList(0, Math.min(TOP_TRACKS, tracks.size()))) {
                top.add(inMarket(track, market));
            }
            JsonObject answer = new JsonObject();
            answer.add("tracks", top);
            StubServer.send(exchange, 200, answer.toString());
        } else if (path.length == 4 && path[0].equals("users") && path[2].equals("playlists")) {
            JsonObject playlist = playlist(path[1], path[3], market);
            if (playlist == null) {
                sendError(exchange, 404, "Not found");
            } else {
                StubServer.send(exchange, 200, playlist.toString());
            }
        } else {
            sendError(exchange, 404, "Service not found");
        }
    }

    /**
     * The playlist with its tracks as items ({"track": ...}), or null.
     */
    private static JsonObject playlist(String owner, String id, String market) throws IOException {
        for (JsonElement element : read("playlists.json")) {
            JsonObject playlist = element.getAsJsonObject().deepCopy();
            if (!playlist.get("owner").getAsString().equals(owner) || !playlist.get("id").getAsString().equals(id)) {
                continue;
            }
            JsonArray items = new JsonArray();
            for (JsonElement trackId : playlist.getAsJsonArray("tracks")) {
                for (JsonElement track : read("tracks.json")) {
                    if (track.getAsJsonObject().get("id").equals(trackId)) {
                        JsonObject item = new JsonObject();
                        item.add("track", inMarket(track.getAsJsonObject(), market));
                        items.add(item);
                    }
                }
            }
            // Spotify answers a playlist's tracks as a paging object with limit, offset, total and
            // next; here it holds only items, all of them in one page.
            JsonObject tracks = new JsonObject();
            tracks.add("items", items);
            playlist.add("tracks", tracks);
            return playlist;
        }
        return null;
    }

    /**
     * The track as Spotify answers for a market: is_playable instead of available_markets.
     */
    private static JsonObject inMarket(JsonObject track, String market) {
        JsonObject answer = track.deepCopy();
        JsonArray markets = answer.getAsJsonArray("available_markets");
        if (market != null) {
            answer.remove("available_markets");
            answer.addProperty("is_playable", markets.contains(new JsonPrimitive(market)));
        }
        return answer;
    }

    private static JsonObject user(String authorization) throws IOException {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        for (JsonElement user : read("users.json")) {
            if (user.getAsJsonObject().get("token").getAsString().equals(authorization.substring("Bearer ".length()))) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private static String queryParameter(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getQuery();
        for (String parameter : query == null ? new String[0] : query.split("&")) {
            if (parameter.startsWith(name + "=")) {
                return parameter.substring(name.length() + 1);
            }
        }
        return null;
    }

    private static JsonArray read(String name) throws IOException {
        File file = new File(StubServer.dataDir, "spotify/" + name);
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    private static void sendError(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("status", status);
        error.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        StubServer.send(exchange, status, answer.toString());
    }
}
