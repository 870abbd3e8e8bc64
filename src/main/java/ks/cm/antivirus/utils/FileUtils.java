package ks.cm.antivirus.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ks.cm.antivirus.update.UpdateManager;

public class FileUtils {
    /** Joins with exactly one '/'. */
    public static String combinePath(String dir, String name) {
        return UpdateFileUtils.withTrailingSeparator(dir) + (name.startsWith("/") ? name.substring(1) : name);
    }

    /** Version of a library delivered by update (libavlm.so), read as its update index says; null if unknown. */
    public static String getSoVersion(String soPath) {
        return UpdateManager.getInstance().getFileVersion(new File(soPath).getName());
    }

    /** Whether the legacy (API 19 and below) phone-risk item applies; the tree holds no rule for it. */
    public static boolean isSupported(android.content.Context context) {
        return false;
    }

    /** Copies a raw resource to dst; an existing dst is kept unless overwrite. */
    public static void copyRawResource(int resId, File dst, Context context, boolean overwrite) throws IOException {
        if (dst.exists() && !overwrite) {
            return;
        }
        InputStream in = context.getResources().openRawResource(resId);
        OutputStream out = null;
        try {
            out = new FileOutputStream(dst);
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    /** Applies an octal mode such as "755" (owner bits for the owner, the others' bits for all). */
    public static boolean chmod(String path, String mode) {
        int m = Integer.parseInt(mode, 8);
        File f = new File(path);
        boolean ok = f.setReadable((m & 0004) != 0, false) & f.setReadable((m & 0400) != 0, true);
        ok &= f.setWritable((m & 0002) != 0, false) & f.setWritable((m & 0200) != 0, true);
        ok &= f.setExecutable((m & 0001) != 0, false) & f.setExecutable((m & 0100) != 0, true);
        return ok;
    }
}
