package com.bridania.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the radio's now-playing feed: the songs of stubs/data/radio/plays.json as a
 * nowplaying-info-list, the latest start first, each nowplaying-info holding its
 * track_artist_name, cue_title and cue_time_start properties in that order, with no whitespace
 * between the tags.
 */
class RadioNowPlaying {
    static final String PATH = "/nowplaying";
    private static final String[] PROPERTIES = {"track_artist_name", "cue_title", "cue_time_start"};

    static void handle(HttpExchange exchange) throws IOException {
        File file = new File(StubServer.dataDir, "radio/plays.json");
        List<JsonObject> plays = new ArrayList<>();
        for (JsonElement play : JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonArray()) {
            plays.add(play.getAsJsonObject());
        }
        plays.sort(Comparator.comparingLong((JsonObject play) -> play.get("cue_time_start").getAsLong()).reversed());
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><nowplaying-info-list>");
        for (JsonObject play : plays) {
            xml.append("<nowplaying-info type=\"track\">");
            for (String property : PROPERTIES) {
                xml.append("<property name=\"").append(property).append("\">")
                        .append(escape(play.get(property).getAsString())).append("</property>");
            }
            xml.append("</nowplaying-info>");
        }
        xml.append("</nowplaying-info-list>");
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        StubServer.send(exchange, 200, xml.toString());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
