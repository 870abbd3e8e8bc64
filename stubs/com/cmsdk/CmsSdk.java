package com.cmsdk;

import android.content.Context;

/**
 * Stand-in for the CMS SDK: it keeps the product and channel init is handed and starts nothing.
 */
public class CmsSdk {

    private static final CmsSdk INSTANCE = new CmsSdk();

    private String productId;
    private String channelId;

    public static CmsSdk getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context ctx, String product, String channel, boolean debug) {
        productId = product;
        channelId = channel;
    }

    public synchronized String getProductId() {
        return productId;
    }

    public synchronized String getChannelId() {
        return channelId;
    }
}
