package com.drarivik.krcmd.env;

import android.content.Context;

/**
 * Stand-in for the recommendation SDK (krcmd): its environment, set up by the app at start.
 * It keeps the settings it is given; start() only marks the SDK as running.
 */
public class KrcmdEnv {

    private static Context context;
    private static int moduleId;
    private static String channelId;
    private static boolean started;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }

    public static void setModuleId(int id) {
        moduleId = id;
    }

    public static int getModuleId() {
        return moduleId;
    }

    /** Reports go nowhere in the stand-in, so the switch changes nothing. */
    public static void setReportEnabled(boolean enabled) {
    }

    public static void setChannelId(String id) {
        channelId = id;
    }

    public static String getChannelId() {
        return channelId;
    }

    public static void start() {
        started = true;
    }

    public static boolean isStarted() {
        return started;
    }
}
