package com.drarivik.krcmd.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.alterel.security.util.DeviceUtils;
import com.alterel.security.util.PackageInfoUtil;

import java.util.Locale;

import ks.cm.antivirus.utils.MemoryInfoHelper;

/**
 * Stand-in for the recommendation SDK (krcmd): device and app facts for its requests, read from
 * the device through the app's own helpers.
 */
public class AppHelper {

    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static String getCountry(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public static String getMcc(Context context) {
        return DeviceUtils.getSimMcc(context);
    }

    public static String getMnc(Context context) {
        return DeviceUtils.getSimMnc(context);
    }

    public static int getVersionCode(Context context) {
        return PackageInfoUtil.getVersionCode(context);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** "widthxheight" in pixels, or null when unknown. */
    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm == null ? null : dm.widthPixels + "x" + dm.heightPixels;
    }

    /** Total memory in bytes. */
    public static long getTotalMemory(Context context) {
        return MemoryInfoHelper.getTotalMemory() * 1024;
    }

    /** Bytes as megabytes, e.g. "1024MB". */
    public static String formatSize(long bytes) {
        return String.format(Locale.US, "%dMB", bytes / (1024 * 1024));
    }

    /** The stand-in knows of no third-party market. */
    public static long getThirdMarket(Context context) {
        return 0;
    }
}
