package com.drarivik.crashhandler;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Stand-in for the crash-report SDK. computeDumpKey is the crash signature; report() keeps each
 * report in memory (as "dumpKey|package|process|version|channel") and sends nothing.
 */
public class CrashReport {

    private static final int SIGNATURE_FRAMES = 8;

    public static final List<String> reports = new ArrayList<String>();

    /**
     * Unsigned CRC32, in decimal, of the exception class and the top frames of the deepest trace,
     * so the same crash always gives the same key.
     */
    public static String computeDumpKey(Throwable ex, StackTraceElement[] deepestTrace) {
        StringBuilder sig = new StringBuilder(ex.getClass().getName());
        if (deepestTrace != null) {
            for (int i = 0; i < deepestTrace.length && i < SIGNATURE_FRAMES; i++) {
                StackTraceElement e = deepestTrace[i];
                sig.append('|').append(e.getClassName()).append('.').append(e.getMethodName());
            }
        }
        CRC32 crc = new CRC32();
        crc.update(sig.toString().getBytes());
        return String.valueOf(crc.getValue());
    }

    public static void report(String dumpKey, boolean isErrorCode, String pkg, String version,
            String processName, String versionName, String androidId, String channelId) {
        synchronized (reports) {
            reports.add(dumpKey + "|" + pkg + "|" + processName + "|" + version + "|" + channelId);
        }
    }
}
