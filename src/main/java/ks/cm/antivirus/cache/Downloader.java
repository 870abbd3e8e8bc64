/*
 * Opens a connection, checks the status, then buffers the whole body in memory; I/O errors reach
 * the caller, while a non-200 status comes back as null.
 */
package ks.cm.antivirus.cache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Plain HTTP GET returning the response body. */
public class Downloader {
    /**
     * Applied to the connect and to each read separately, so a slow stream can take longer than
     * this overall.
     */
    private static final int TIMEOUT_MS = 17000;

    /** Returns the body of a 200 response; any other status gives null. */
    public static byte[] download(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            // Runs on every path, including the null return and exceptions.
            conn.disconnect();
        }
    }
}
