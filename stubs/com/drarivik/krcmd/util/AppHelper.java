package com.drarivik.krcmd.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.alterel.security.util.DeviceUtils;
import com.alterel.security.util.PackageInfoUtil;

import java.util.Locale;

import ks.cm.antivirus.utils.MemoryInfoHelper;

/**
 * Stand-in for the recommendation SDK (krcmd): device and app facts for its requests, read from
 * the device through the app's own helpers; opening a store link.
 */
public class AppHelper {

    /** True when the activity was reopened from the recent-apps list with its old intent. */
    public static boolean shouldFinish(Activity activity) {
        Intent intent = activity.getIntent();
        return intent == null || (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
    }

    /** Views the link in the Play store app when it is there, else in any app that handles it. */
    public static void openGpUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.android.vending");
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setPackage(null);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.log("AppHelper", "cannot open " + url + ": " + e);
        }
    }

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
