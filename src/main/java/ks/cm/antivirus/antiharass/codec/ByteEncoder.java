package ks.cm.antivirus.antiharass.codec;

import android.util.Base64;

/** Encodes bytes as text for reports: Base64 on one line. */
public class ByteEncoder {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
