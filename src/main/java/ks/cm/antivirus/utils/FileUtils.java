package ks.cm.antivirus.utils;

import java.io.File;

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
}
