// Stands in for the game's resource server (download.php, which NetWorkManager fetches resource packs from): it serves one pack file on 127.0.0.1.
package com.cynerex.steinsgate.networkclass;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Answers GET download.php?orderid=..&file=NAME with the pack it was given when that pack is
 * NAME.pak, and 404 otherwise. Point the game at it with the system property "resource.server"
 * set to {@link #address()}.
 */
public final class ResourceServer {
    private final HttpServer server;

    public ResourceServer(File pack) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/games/android/SteinsGate_2/download.php", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String name = null;
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("file=")) {
                    name = pair.substring(5);
                }
            }
            if (pack.getName().equals(name + ".pak")) {
                byte[] data = Files.readAllBytes(pack.toPath());
                exchange.sendResponseHeaders(200, data.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(data);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    /** The base address to give the game, e.g. http://127.0.0.1:40123 */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
