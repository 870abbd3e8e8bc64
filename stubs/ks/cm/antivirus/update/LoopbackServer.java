package ks.cm.antivirus.update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * What the loopback server stand-ins (UpdateServer, CloudScanServer, UrlReputationServer) share:
 * an HTTP server on a free loopback port that hands every request to handle(), and the reply.
 */
public abstract class LoopbackServer implements HttpHandler {
    private HttpServer server;

    /** Starts on a free loopback port and returns "http://127.0.0.1:PORT". */
    public String start() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Answers 200 with the body, or 404 when it is null. */
    protected static void reply(HttpExchange ex, byte[] body) throws java.io.IOException {
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
        ex.close();
    }
}
