package com.alterel.sdk;

import com.cmsdk.CmsSdk;

/**
 * Stand-in for the SDK's identity: the product and channel the CMS SDK was started with (null
 * before that).
 */
public class SdkInfo {
    public static String getSdkId() {
        return CmsSdk.getInstance().getProductId();
    }

    public static String getSdkChannel() {
        return CmsSdk.getInstance().getChannelId();
    }
}
