/*
 * Stand-in for the SDK's backend, which cannot be had here: the project configuration API (with
 * its debug and god mode configurations) and the collector that takes event bundles and
 * screenshots. A small HTTP server on 127.0.0.1, on the JDK's com.sun.net.httpserver.
 *
 *   java stubs/BackendStub.java [port] [folder]        (defaults: 8765 and stubs)
 *
 *   GET  /config/godmode          the folder's godmode-config.json
 *   GET  /config/debug/<project>  the folder's debug-config.json
 *   GET  /config/<project>        the folder's project-config.json, for any project id
 *   POST /collector/events        an event bundle: kept and printed
 *   POST /collector/screenshots   a screenshot: kept and printed
 *   GET  /received                what was posted so far, as a JSON array
 *
 * The JSON files are read on each request, so edits apply at once; a missing file is a 404.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendStub {

    private final Path mFolder;
    private final List<String> mReceived = new CopyOnWriteArrayList<>();

    BackendStub(Path folder) {
        mFolder = folder;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        BackendStub backend = new BackendStub(Paths.get(args.length > 1 ? args[1] : "stubs"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", backend::handle);
        server.start();
        log("listening on http://127.0.0.1:" + port + ", files from " + backend.mFolder.toAbsolutePath());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body;
        if ("POST".equals(exchange.getRequestMethod()) && path.startsWith("/collector/")) {
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            mReceived.add("{\"path\": \"" + path + "\", \"body\": " + body + "}");
            log("received " + path + ": " + body.replaceAll("(\"png\":\".{0,24})[^\"]*\"", "$1...\""));
            body = "{}";
        } else if (path.equals("/received")) {
            body = "[" + String.join(",\n", mReceived) + "]";
        } else if (path.equals("/config/godmode")) {
            body = file("godmode-config.json");
        } else if (path.startsWith("/config/debug/")) {
            body = file("debug-config.json");
        } else if (path.startsWith("/config/") && path.length() > "/config/".length()) {
            body = file("project-config.json");
        } else {
            body = null;
        }
        log(exchange.getRequestMethod() + " " + path + " -> " + (body == null ? 404 : 200));
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String file(String name) throws IOException {
        Path file = mFolder.resolve(name);
        return Files.exists(file) ? Files.readString(file) : null;
    }

    private static void log(String line) {
        System.out.println("[backend] " + line);
    }
}
