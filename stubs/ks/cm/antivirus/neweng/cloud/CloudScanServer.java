package ks.cm.antivirus.neweng.cloud;

import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import ks.cm.antivirus.update.LoopbackServer;

/**
 * Stand-in for the cloud-scan and app-detail servers: a loopback HTTP server answering from local
 * data. POST /scan answers CloudScanThread's batch from a table file whose lines are
 * "digest\triskLevel\tresultType\tname\tstatusKey\triskLevelCode\trepairUrl"; a digest not in the
 * table is answered as unknown (risk level 1, no name). GET /detail/xx/yy/DIGEST returns the file
 * DIGEST.json of the detail directory. Point the settings "cloud_scan_url" (base + "/scan") and
 * "detail_server_url" (base) at start()'s base address.
 */
public class CloudScanServer extends LoopbackServer {
    private final File table;
    private final File detailDir;

    public CloudScanServer(File table, File detailDir) {
        this.table = table;
        this.detailDir = detailDir;
    }

    @Override
    public void handle(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/detail/")) {
            File f = new File(detailDir, path.substring(path.lastIndexOf('/') + 1) + ".json");
            reply(ex, f.isFile() ? Files.readAllBytes(f.toPath()) : null);
        } else {
            scan(ex);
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
}
