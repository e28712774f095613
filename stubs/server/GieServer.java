/*
 * Stand-in for the GIE server, for runs and tests only; it is not part of the app.
 *
 * Run:   java stubs/server/GieServer.java PORT FOLDER      (PORT 0 = a free port)
 *
 * Any GET or POST gets the file under FOLDER at the request's path, with ".json" added when the
 * path names no file (GET /sample/location?latitude=..&longitude=.. -> FOLDER/sample/location.json),
 * as application/json. 404 when there is none, 403 for paths escaping FOLDER. Each request is
 * printed to stdout and kept in LOG as "METHOD PATH query=QUERY body=BODY" (raw, as sent).
 */
package gieserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GieServer {

    /** Every logged request line, oldest first. Tests may read or clear it. */
    public static final List<String> LOG = Collections.synchronizedList(new ArrayList<String>());

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("Usage: java stubs/server/GieServer.java PORT FOLDER");
            System.exit(2);
        }
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("GieServer on http://localhost:" + server.getAddress().getPort()
                + "/ serving " + new File(args[1]).getAbsolutePath());
    }

    /** Starts serving folder on port (0 = a free one, see getAddress().getPort()); stop() ends it. */
    public static HttpServer start(int port, File folder) throws IOException {
        final File root = folder.getCanonicalFile();
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> handle(exchange, root));
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, File root) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String line = exchange.getRequestMethod() + " " + path
                    + " query=" + (query == null ? "" : query) + " body=" + body;
            LOG.add(line);
            System.out.println(line);

            File file = new File(root, path).getCanonicalFile();
            if (!file.toPath().startsWith(root.toPath())) {
                reply(exchange, 403, "{\"error\":\"forbidden\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!file.isFile()) {
                file = new File(file.getPath() + ".json");
            }
            if (!file.isFile()) {
                reply(exchange, 404, "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            reply(exchange, 200, Files.readAllBytes(file.toPath()));
        } finally {
            exchange.close();
        }
    }

    private static void reply(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
