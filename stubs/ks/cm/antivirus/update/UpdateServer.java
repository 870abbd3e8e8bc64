package ks.cm.antivirus.update;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the update and cloud-config server: a loopback HTTP server answering each GET with
 * the file of the same path under its folder (the query is ignored), e.g. /controller/CloudCfg.php
 * and /controller/Update.php give the config and update indexes kept there. A missing file is a
 * 404. Point the setting "update_server_url" (UpdateManager.KEY_SERVER_URL) at start()'s address.
 */
public class UpdateServer {
    private final File root;
    private HttpServer server;

    public UpdateServer(File root) {
        this.root = root;
    }

    /** Starts on a free loopback port and returns "http://127.0.0.1:PORT". */
    public String start() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            File f = new File(root, ex.getRequestURI().getPath());
            byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : null;
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                OutputStream os = ex.getResponseBody();
                os.write(body);
                os.close();
            }
            ex.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }
}
