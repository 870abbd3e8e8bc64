package ks.cm.antivirus.update;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.nio.file.Files;

/**
 * Stand-in for the update and cloud-config server: a loopback HTTP server answering each GET with
 * the file of the same path under its folder (the query is ignored), e.g. /controller/CloudCfg.php
 * and /controller/Update.php give the config and update indexes kept there. A missing file is a
 * 404. Point the setting "update_server_url" (UpdateManager.KEY_SERVER_URL) at start()'s address.
 */
public class UpdateServer extends LoopbackServer {
    private final File root;

    public UpdateServer(File root) {
        this.root = root;
    }

    @Override
    public void handle(HttpExchange ex) throws java.io.IOException {
        File f = new File(root, ex.getRequestURI().getPath());
        reply(ex, f.isFile() ? Files.readAllBytes(f.toPath()) : null);
    }
}
