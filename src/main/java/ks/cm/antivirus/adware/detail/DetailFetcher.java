package ks.cm.antivirus.adware.detail;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ks.cm.antivirus.main.GlobalPref;

/**
 * HTTP GET of a detail URL. The setting "detail_server_url" (scheme and host, e.g. a loopback
 * address) replaces the URL's own server when set.
 */
class DetailFetcher {
    static final String PREF_SERVER = "detail_server_url";

    /** The body, or null on any failure. */
    static byte[] fetch(String url) {
        HttpURLConnection conn = null;
        try {
            String server = GlobalPref.getInstance().getString(PREF_SERVER, "");
            if (!TextUtils.isEmpty(server)) {
                url = server + url.substring(url.indexOf('/', url.indexOf("//") + 2));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != 200) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
