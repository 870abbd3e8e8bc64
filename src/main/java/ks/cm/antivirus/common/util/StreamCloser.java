package ks.cm.antivirus.common.util;

import java.io.Closeable;
import java.io.IOException;

public class StreamCloser {
    /** Closes the stream; null and IOException are ignored. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // ignore
        }
    }
}
