package com.drarivik.krcmd.util;

import android.util.Log;

/**
 * Stand-in for the recommendation SDK (krcmd): its debug log.
 */
public class LogUtil {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
