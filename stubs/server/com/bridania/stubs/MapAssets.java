package com.bridania.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the server of the maps' images: maps/{folder}.zip answers the folder
 * stubs/data/maps/{folder} (tile folders named by zoom, the ground-overlay image) as a zip archive
 * whose entries start with the folder's name; 404 when there is no such folder.
 */
class MapAssets {
    static final String PATH = "/maps/";

    static void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH.length()).replace(".zip", "").replace("..", "");
        File folder = new File(StubServer.dataDir, "maps/" + name);
        if (name.isEmpty() || !folder.isDirectory()) {
            StubServer.send(exchange, 404, "Not found");
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(folder.toPath())) {
            List<Path> files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
            for (Path file : files) {
                zip.putNextEntry(new ZipEntry(name + "/" + folder.toPath().relativize(file).toString().replace(File.separatorChar, '/')));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        StubServer.send(exchange, 200, bytes.toByteArray());
    }
}
