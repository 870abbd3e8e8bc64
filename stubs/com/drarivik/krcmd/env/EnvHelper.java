package com.drarivik.krcmd.env;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for the recommendation SDK (krcmd): environment facts for its requests.
 */
public class EnvHelper {

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The channel the app handed to KrcmdEnv. */
    public static String getChannelId() {
        return KrcmdEnv.getChannelId();
    }
}
