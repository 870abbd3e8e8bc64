/*
 * Computes MD5 digests of a file, a string or a stream and turns them into lower-case hex text;
 * any failure while hashing gives null instead of an exception.
 */
package ks.cm.antivirus.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class HashUtils {

    /**
     * Returns null when the path is not a regular file, such as a missing path or a directory, or
     * when opening or reading fails. The file is read in 1024-byte chunks, so the whole file is
     * never held in memory.
     */
    public static String md5File(File file) {
        String retval = null;

        if (file.isFile()) {
            // md5
            int bufSize = 1024;
            byte[] buffer = new byte[bufSize];
            int bytesRead = -1;
            MessageDigest md5 = null;
            FileInputStream fis = null;

            try {
                md5 = MessageDigest.getInstance("MD5");
                fis = new FileInputStream(file);

                while ((bytesRead = fis.read(buffer, 0, bufSize)) != -1) {
                    md5.update(buffer, 0, bytesRead);
                }

                // On success the stream is closed and set to null here, so the finally block
                // closes it only when an exception skipped this step.
                fis.close();
                fis = null;

            } catch (Exception e) {
                return null;
            } finally {
                if (null != fis) {
                    try {
                        fis.close();
                        fis = null;
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
            }

            retval = toHex(md5.digest());
        }// end if isFile

        return retval;
    }

    public static String md5String(String text) {
        String retval = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");

            // getBytes uses the platform default charset, so the digest of non-ASCII text depends
            // on that charset. A null text throws NullPointerException, which the catch turns into
            // null.
            md5.update(text.getBytes());
            retval = toHex(md5.digest());

        } catch (Exception e) {
            return null;
        }

        return retval;
    }

    /**
     * Returns null for a null stream or for any read failure. On success the caller's stream is
     * closed here once it has been read to its end.
     */
    public static String md5Stream(InputStream is) {
        String retval = null;
        if (is != null) {
            byte[] buffer = new byte[1024];

            MessageDigest md5;
            try {
                int read;
                md5 = MessageDigest.getInstance("MD5");

                while ((read = is.read(buffer, 0, buffer.length)) != -1) {
                    md5.update(buffer, 0, read);
                }

                is.close();
                retval = toHex(md5.digest());
            } catch (Exception e) {
                return null;
            }
        }

        return retval;
    }

    public static String toHex(byte[] data) {
        if (null == data) {
            return null;
        }

        final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                                    'a', 'b', 'c', 'd', 'e', 'f'};

        int len = data.length;

        StringBuilder buf = new StringBuilder(len * 2);

        for (int i = 0; i < len; ++i) {
            // The mask is needed because bytes are signed. For 0xA5 (-91), the high nibble (0xA0
            // >>> 4) is 10, which gives 'a', and the low nibble 5 gives '5', so the pair is "a5".
            buf.append(HEX_DIGITS[(data[i] & 0xF0) >>> 4]);
            buf.append(HEX_DIGITS[(data[i] & 0x0F)]);
        }

        return buf.toString();
    }

    public static String md5WithSalt(String str) {
        // A fixed suffix is appended before hashing, so the result differs from md5String of the
        // same input; a null input returns null.
        return null == str ? null : md5String(str + "examplesalt");
    }
}
