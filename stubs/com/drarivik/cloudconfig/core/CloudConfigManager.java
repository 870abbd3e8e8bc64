package com.drarivik.cloudconfig.core;

import android.content.Context;

/**
 * Stand-in for the cloud-config SDK's front: the app's own cloud-config client
 * (ks.cm.antivirus.cloudconfig.CloudConfigManager) does the loading and fetching.
 */
public class CloudConfigManager {

    public static void init(Context context) {
        ks.cm.antivirus.cloudconfig.CloudConfigManager.getInstance().initConfig();
    }

    /** The app's own client needs none of these settings. */
    public static void configure(String channel, String product, boolean debug, boolean enabled) {
    }

    public static void refresh() {
        ks.cm.antivirus.cloudconfig.CloudConfigManager.getInstance().requestUpdate(false);
    }
}
