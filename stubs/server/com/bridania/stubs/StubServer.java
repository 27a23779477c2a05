package com.bridania.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the festival's HTTP services, which can't be had here: one server on 127.0.0.1
 * that answers from the data files under stubs/data, one class a service. Run it with
 * {@code mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.bridania.stubs.StubServer};
 * tests call start(0).
 */
public class StubServer {
    public static final int DEFAULT_PORT = 8089;
    static File dataDir = new File(System.getProperty("stubs.data", "stubs/data"));

    private final HttpServer server;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(FestApi.PATH, FestApi::handle);
        server.createContext(SpotifyWebApi.PATH, SpotifyWebApi::handle);
        server.createContext(RadioNowPlaying.PATH, RadioNowPlaying::handle);
        server.createContext(Shortener.PATH, Shortener::handle);
        server.createContext(Shortener.SHORT_PATH, Shortener::redirect);
        server.createContext(CitizenApi.PATH, CitizenApi::handle);
        server.createContext(MapAssets.PATH, MapAssets::handle);
        server.createContext(ScheduleSync.PATH, ScheduleSync::handle);
        server.createContext(NovaSync.PATH, NovaSync::handle);
        server.createContext(FacebookGraph.PATH, FacebookGraph::handle);
        server.createContext(PresenceApi.PATH, PresenceApi::handle);
        server.createContext("/", StubServer::serveFile);
        server.start();
    }

    /**
     * Starts a server on port (0 picks a free one) and returns its base URL, ending in "/".
     */
    public static String start(int port) throws IOException {
        StubServer stub = new StubServer(port);
        return "http://127.0.0.1:" + stub.server.getAddress().getPort() + "/";
    }

    /**
     * GET /path answers the file stubs/data/path (or path.json), 404 when there is none.
     */
    private static void serveFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replace("..", "");
        File file = new File(dataDir, path);
        if (!file.isFile()) {
            file = new File(dataDir, path + ".json");
        }
        if (!file.isFile()) {
            send(exchange, 404, "Not found");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "application/json");
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    static void send(HttpExchange exchange, int code, String body) throws IOException {
        send(exchange, code, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        System.out.println("Stub server on " + start(port));
    }
}
