package com.drarivik.cloudconfig.core;

import android.content.Context;

/**
 * Stand-in for the cloud-config SDK's front: the app's own cloud-config client
 * (ks.cm.antivirus.cloudconfig.CloudConfigManager) does the loading and fetching.
 */
public class CloudConfigManager {

    private static String channelId;
    private static String productName;

    public static void init(Context context) {
        ks.cm.antivirus.cloudconfig.CloudConfigManager.getInstance().initConfig();
    }

    public static void configure(String channel, String product, boolean debug, boolean enabled) {
        channelId = channel;
        productName = product;
    }

    public static void refresh() {
        ks.cm.antivirus.cloudconfig.CloudConfigManager.getInstance().requestUpdate(false);
    }

    public static String getChannelId() {
        return channelId;
    }

    public static String getProductName() {
        return productName;
    }
}
