/*
 * Reports physical memory in KB. The total comes from the MemTotal line of /proc/meminfo and the
 * available figure from ActivityManager. Reading the total can fail, which yields 0, and neither
 * method caches its result.
 */
package ks.cm.antivirus.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Physical memory figures, in KB.
 */
public class MemoryInfoHelper {

    /** MemTotal of /proc/meminfo, or 0 when it cannot be read. */
    public static long getTotalMemory() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
            try {
                for (String line; (line = reader.readLine()) != null; ) {
                    if (line.startsWith("MemTotal:")) {
                        // Strips every non-digit, so "MemTotal:        3855072 kB" becomes
                        // 3855072. That file already gives the value in kB.
                        return Long.parseLong(line.replaceAll("[^0-9]", ""));
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            // unreadable
        }
        // Reached when no MemTotal line exists or reading fails.
        return 0;
    }

    public static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // availMem is in bytes, so dividing by 1024 gives KB. For example, 2147483648 becomes
        // 2097152.
        return info.availMem / 1024;
    }
}
