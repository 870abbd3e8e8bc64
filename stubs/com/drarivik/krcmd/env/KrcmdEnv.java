package com.drarivik.krcmd.env;

import android.content.Context;

/**
 * Stand-in for the recommendation SDK (krcmd): its environment, set up by the app at start.
 * It keeps the channel it is given (EnvHelper reads it); the other settings and start() change
 * nothing.
 */
public class KrcmdEnv {

    private static String channelId;

    public static void setContext(Context ctx) {
    }

    public static void setModuleId(int id) {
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
    }
}
