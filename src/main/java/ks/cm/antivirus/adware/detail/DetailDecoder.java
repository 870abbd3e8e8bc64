/*
 * Inflates gzip bodies whole in memory and passes any other body through unchanged.
 */
package ks.cm.antivirus.adware.detail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;

/** Turns a detail body into its UTF-8 bytes: gzip bodies are unpacked, others kept. */
class DetailDecoder {
    static byte[] decode(byte[] data) {
        // 0x1f 0x8b are the gzip magic bytes; masking with 0xff compares them unsigned, since Java
        // bytes are signed. Null or one-byte data is returned as is.
        if (data == null || data.length < 2 || (data[0] & 0xff) != 0x1f || (data[1] & 0xff) != 0x8b) {
            return data;
        }
        try {
            GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            // A body that has the gzip header but bad content gives null, not the raw bytes.
            return null;
        }
    }
}
