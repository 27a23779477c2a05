package com.bridania.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the festival API (api/Fest.svc): the data package of an app at packages/{appId}
 * and packages-v2/{appId}, and one item at {model}/{id}, all from stubs/data/packages.
 */
class FestApi {
    static final String PATH = "/api/Fest.svc/";

    /** model name of an item request → subpackage and id key of the package */
    private static final String[][] MODELS = {
            {"artist", "Artists", "ArtistId"}, {"event", "Events", "EventId"}, {"stage", "Stages", "StageId"},
            {"poi", "POI", "PoiId"}, {"parking", "Parking", "ParkingId"}, {"news", "News", "NewsId"}};

    static void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(PATH.length()).split("/");
        if (path.length != 2) {
            StubServer.send(exchange, 404, "Not found");
            return;
        }
        if (path[0].equals("packages") || path[0].equals("packages-v2")) {
            File file = packageFile(path[1]);
            if (file.isFile()) {
                StubServer.send(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                StubServer.send(exchange, 404, "No package for app " + path[1]);
            }
            return;
        }
        JsonObject item = findItem(path[0], path[1]);
        if (item == null) {
            StubServer.send(exchange, 404, "No " + path[0] + " " + path[1]);
        } else {
            StubServer.send(exchange, 200, item.toString());
        }
    }

    private static File packageFile(String appId) {
        return new File(StubServer.dataDir, "packages/" + appId.replaceAll("[^0-9]", "") + ".json");
    }

    /**
     * The item of that model and id in any app's package, or null.
     */
    private static JsonObject findItem(String model, String id) throws IOException {
        for (String[] entry : MODELS) {
            if (!entry[0].equalsIgnoreCase(model)) {
                continue;
            }
            File[] packages = new File(StubServer.dataDir, "packages").listFiles();
            for (File file : packages == null ? new File[0] : packages) {
                JsonObject dataPackage = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
                JsonArray items = dataPackage.has(entry[1]) ? dataPackage.getAsJsonArray(entry[1]) : new JsonArray();
                for (JsonElement element : items) {
                    JsonObject item = element.getAsJsonObject();
                    if (item.has(entry[2]) && item.get(entry[2]).getAsString().equals(id)) {
                        return item;
                    }
                }
            }
        }
        return null;
    }
}
