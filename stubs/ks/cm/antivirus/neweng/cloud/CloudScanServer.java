package ks.cm.antivirus.neweng.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the cloud-scan and app-detail servers: a loopback HTTP server answering from local
 * data. POST /scan answers CloudScanThread's batch from a table file whose lines are
 * "digest\triskLevel\tresultType\tname\tstatusKey\triskLevelCode\trepairUrl"; a digest not in the
 * table is answered as unknown (risk level 1, no name). GET /detail/xx/yy/DIGEST returns the file
 * DIGEST.json of the detail directory. Point the settings "cloud_scan_url" (base + "/scan") and
 * "detail_server_url" (base) at start()'s base address.
 */
public class CloudScanServer {
    private final File table;
    private final File detailDir;
    private HttpServer server;

    public CloudScanServer(File table, File detailDir) {
        this.table = table;
        this.detailDir = detailDir;
    }

    /** Starts on a free loopback port and returns "http://127.0.0.1:PORT". */
    public String start() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/scan", ex -> scan(ex));
        server.createContext("/detail/", ex -> {
            String path = ex.getRequestURI().getPath();
            File f = new File(detailDir, path.substring(path.lastIndexOf('/') + 1) + ".json");
            reply(ex, f.isFile() ? read(f) : null);
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void scan(HttpExchange ex) throws java.io.IOException {
        Map<String, String> known = new HashMap<String, String>();
        if (table != null && table.isFile()) {
            BufferedReader r = new BufferedReader(new FileReader(table));
            for (String line; (line = r.readLine()) != null;) {
                int tab = line.indexOf('\t');
                if (tab > 0) {
                    known.put(line.substring(0, tab), line);
                }
            }
            r.close();
        }
        StringBuilder out = new StringBuilder();
        BufferedReader in = new BufferedReader(new InputStreamReader(ex.getRequestBody(), "UTF-8"));
        for (String line; (line = in.readLine()) != null;) {
            String digest = line.split("\t")[0];
            String row = known.get(digest);
            out.append(row != null ? row : digest + "\t1\t0\t\t\t\t").append('\n');
        }
        reply(ex, out.toString().getBytes("UTF-8"));
    }

    private static byte[] read(File f) throws java.io.IOException {
        FileInputStream in = new FileInputStream(f);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, byte[] body) throws java.io.IOException {
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
        ex.close();
    }
}
