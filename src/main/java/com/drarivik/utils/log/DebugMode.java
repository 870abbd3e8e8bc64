/*
 * Every debug-level entry point funnels into log, so the one enabled flag switches all of them,
 * while error writes through Log.e regardless of that flag.
 */
package com.drarivik.utils.log;

import android.util.Log;

/**
 * Debug log facade over android.util.Log, gated by {@link #enabled} (off in a release build).
 * Errors are always logged.
 */
public class DebugMode {
    /**
     * Public and mutable: any code may flip it at run time, and the next log call sees the new
     * value.
     */
    public static boolean enabled = false;

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        log(tag, msg);
    }

    public static void debugLog(String tag, String msg) {
        log(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        log(tag, msg);
    }

    public static void logTrace(String tag, String msg) {
        log(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        log(tag, msg);
    }

    public static void info(String tag, String msg) {
        log(tag, msg);
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
