// Stand-in for the content server behind https://content.example/songs/v1/ (not served by any registry): serves files from a folder.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * GET /a/b.json answers the file root/a/b.json with a Content-Type taken from its
 * extension, and 404 when there is no such regular file under root. Nothing is computed: the
 * answers are the files as they are. Point the app at it with
 * {@code System.setProperty("content.base", server.baseUrl())}.
 */
public final class ContentServer implements AutoCloseable {
    /** The content folder, relative to the working directory (the project folder). */
    public static final String DEFAULT_ROOT = "stubs/content";

    private final HttpServer server;
    private final Path root;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private ContentServer(Path root, int port) throws IOException {
        this.root = root.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts serving root on 127.0.0.1; port 0 picks a free port. */
    public static ContentServer start(File root, int port) throws IOException {
        if (!root.isDirectory()) throw new IOException("No content folder: " + root.getAbsolutePath());
        return new ContentServer(root.toPath(), port);
    }

    /** Starts serving {@link #DEFAULT_ROOT} on a free port. */
    public static ContentServer start() throws IOException {
        return start(new File(DEFAULT_ROOT), 0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT", without a trailing slash: the value for the content.base property. */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The paths asked for so far, in arrival order, e.g. "/songs/v1/index_3.json". */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void close() {
        stop();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            if (!exchange.getRequestMethod().equals("GET")) {
                sendText(exchange, 405, "Method not allowed");
                return;
            }
            Path file = root.resolve(path.replaceFirst("^/+", "")).normalize();
            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                sendText(exchange, 404, "Not found: " + path);
                return;
            }
            byte[] body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getFileName().toString()));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static void sendText(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String contentType(String fileName) {
        String name = fileName.toLowerCase(Locale.ROOT);
        int dot = name.lastIndexOf('.');
        switch (dot < 0 ? "" : name.substring(dot + 1)) {
            case "json": return "application/json; charset=utf-8";
            case "html": return "text/html; charset=utf-8";
            case "txt": return "text/plain; charset=utf-8";
            case "png": return "image/png";
            case "jpg":
            case "jpeg": return "image/jpeg";
            default: return "application/octet-stream";
        }
    }

    /** Usage: ContentServer [port [root]] — port defaults to 8123, root to stubs/content. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8123;
        File root = new File(args.length > 1 ? args[1] : DEFAULT_ROOT);
        ContentServer server = start(root, port);
        System.out.println(server.baseUrl());
    }
}
