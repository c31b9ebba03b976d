// Stand-in for the app's server, which is not part of this project: an HTTP server on 127.0.0.1
// that serves what its data folder holds (getInitInfo.php, getAdsInfo.php, the ad images, the
// version page), as the real server serves what its admin set.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class AppServer {
    private final HttpServer server;

    public AppServer(Path folder, int port) throws IOException {
        Path data = folder.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Path file = data.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (file.startsWith(data) && Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.getResponseHeaders().set("Content-Type", type(file.toString()));
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static String type(String name) {
        if (name.endsWith(".png"))
            return "image/png";
        if (name.endsWith(".html"))
            return "text/html; charset=utf-8";
        return "application/json; charset=utf-8";
    }
}
