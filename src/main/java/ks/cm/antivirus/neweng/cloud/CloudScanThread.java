package ks.cm.antivirus.neweng.cloud;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ks.cm.antivirus.main.GlobalPref;

/**
 * Sends one batch of APK digests to the cloud-scan server and reports each file's answer. The
 * server address is the setting "cloud_scan_url"; without it every file gets CODE_NO_ANSWER.
 * Request: one line "digest\tpackageName" per file. Reply: one line per answered digest,
 * "digest\triskLevel\tresultType\tname\tstatusKey\triskLevelCode\trepairUrl".
 */
public class CloudScanThread extends Thread {
    public static final String PREF_URL = "cloud_scan_url";

    private final List<CloudFile> files;
    private final ScanBatchCallback callback;
    private final List<ScanItem> results = new ArrayList<ScanItem>();
    private volatile boolean cancelled;

    public CloudScanThread(List<CloudFile> files, ScanBatchCallback callback, String engineKey, ScanInfo info) {
        this(files, callback, engineKey, 1, info);
    }

    /**
     * mode 1 is a first pass, 2 a re-scan of risky items. The server answers by digest alone, so
     * the engine key, mode and scan info are not sent.
     */
    public CloudScanThread(List<CloudFile> files, ScanBatchCallback callback, String engineKey, int mode,
            ScanInfo info) {
        this.files = files;
        this.callback = callback;
        setName("CloudScanThread");
    }

    public void cancel(boolean interrupt) {
        cancelled = true;
        if (interrupt) {
            interrupt();
        }
    }

    /** The files answered so far; never null. */
    public List<ScanItem> getResults() {
        synchronized (results) {
            return new ArrayList<ScanItem>(results);
        }
    }

    @Override
    public void run() {
        Map<String, ScanBatchResult> answers = query();
        for (CloudFile f : files) {
            if (cancelled) {
                break;
            }
            ScanBatchResult r = answers.get(f.getDigest());
            if (r == null) {
                r = new ScanBatchResult(ScanBatchResult.CODE_NO_ANSWER, 0, 0, null);
            }
            synchronized (results) {
                results.add(new ScanItemImpl(f.getPath(), f.getDigest(), f.getPackageName()));
            }
            if (callback != null) {
                callback.onScanItemResult(f, r);
            }
        }
    }

    private Map<String, ScanBatchResult> query() {
        Map<String, ScanBatchResult> answers = new HashMap<String, ScanBatchResult>();
        String url = GlobalPref.getInstance().getString(PREF_URL, "");
        if (TextUtils.isEmpty(url) || files == null || files.isEmpty()) {
            return answers;
        }
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            for (CloudFile f : files) {
                body.append(f.getDigest()).append('\t').append(f.getPackageName()).append('\n');
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != 200) {
                return answers;
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                String[] p = line.split("\t", -1);
                if (p.length < 7) {
                    continue;
                }
                ScanBatchResult r = new ScanBatchResult(0, Integer.parseInt(p[1]), Integer.parseInt(p[2]), p[3]);
                r.statusKey = p[4];
                r.riskLevelCode = p[5];
                r.repairUrl = p[6];
                answers.put(p[0], r);
            }
            in.close();
        } catch (Exception e) {
            // unreachable server or bad reply: the files stay unanswered
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return answers;
    }
}
