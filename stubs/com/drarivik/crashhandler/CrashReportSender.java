package com.drarivik.crashhandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the crash-report server's upload: the zip is delivered into a local directory,
 * the system property "crashreport.dir" (default: crashreport under java.io.tmpdir), as
 * <type>/<fileName>. True once it is stored there.
 */
public class CrashReportSender {

    public static boolean upload(String fileName, String type, File zip) {
        if (zip == null || !zip.isFile()) {
            return false;
        }
        File dir = new File(System.getProperty("crashreport.dir",
                new File(System.getProperty("java.io.tmpdir"), "crashreport").getPath()), type);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        try {
            InputStream in = new FileInputStream(zip);
            OutputStream out = new FileOutputStream(new File(dir, fileName));
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
