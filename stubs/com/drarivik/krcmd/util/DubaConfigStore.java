package com.drarivik.krcmd.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the recommendation SDK (krcmd): its HTTP helper. A plain GET with retries. When
 * the system property "krcmd.server" is set (host:port, e.g. a loopback server), requests go to
 * it instead of the host in the URL.
 */
public class DubaConfigStore {

    /** The body of the first successful (200) answer, or null. */
    public static String httpGet(String url, int timeoutMs, int retries) {
        String server = System.getProperty("krcmd.server");
        for (int i = 0; i < Math.max(1, retries); i++) {
            HttpURLConnection conn = null;
            try {
                URL target = new URL(url);
                if (server != null && server.length() > 0) {
                    target = new URL(target.getProtocol() + "://" + server + target.getFile());
                }
                conn = (HttpURLConnection) target.openConnection();
                conn.setConnectTimeout(timeoutMs);
                conn.setReadTimeout(timeoutMs);
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    continue;
                }
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                in.close();
                return out.toString("UTF-8");
            } catch (Exception e) {
                LogUtil.log("DubaConfigStore", "GET failed: " + e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return null;
    }
}
