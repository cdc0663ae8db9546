// Stand-in for the app's remote content hosts (reciter list, translation list and files, ad
// settings, recitation audio): a small static file server on 127.0.0.1 that serves a folder, the
// URL path mapping to the file path under it. Point the networking stand-in at it with the system
// property content.server.base set to getBaseUrl() (see com.androidnetworking.AndroidNetworking).
// It uses the JDK's com.sun.net.httpserver, so it runs on a desktop JVM (tests, manual runs).
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ContentServer {
    private final HttpServer server;

    private ContentServer(HttpServer server) {
        this.server = server;
    }

    /** Serves root on 127.0.0.1:port; port 0 picks a free port. */
    public static ContentServer start(File root, int port) throws IOException {
        File base = root.getCanonicalFile();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> serve(exchange, base));
        server.start();
        return new ContentServer(server);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void serve(HttpExchange exchange, File base) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            File file = new File(base, path).getCanonicalFile();
            boolean inside = file.toPath().startsWith(base.toPath());
            if (!exchange.getRequestMethod().equals("GET") || !inside || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".mp3") ? "audio/mpeg" : "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    /** Arguments: folder to serve, port (0 = any free port). Runs until the process is stopped. */
    public static void main(String[] args) throws IOException {
        ContentServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving " + args[0] + " at " + server.getBaseUrl());
    }
}
