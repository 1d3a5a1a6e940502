// Stand-in for the vendor's ad switch server (http://api.vendor.example/storm.php), which can't be
// had here: an HTTP server on 127.0.0.1 port 80 that answers /storm.php with the switch line it was
// started with. stubs/hosts points api.vendor.example at this machine (surefire's argLine).
package storm;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

public class StormServer {
    public static HttpServer start(String switchLine) throws IOException {
        return start(switchLine, null);
    }

    /** answers runs each request's answer; null runs it on the server's own thread. */
    public static HttpServer start(String switchLine, Executor answers) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.setExecutor(answers);
        server.createContext("/storm.php", exchange -> {
            byte[] body = switchLine.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
