package com.drarivik.cloudconfig.env;

/**
 * Stand-in for the cloud-config SDK: what the app tells the SDK about itself.
 */
public interface CloudConfigEnv {
    String getVersionName();

    String getExtraParam();

    String getExtraData();

    String getChannelId();
}
