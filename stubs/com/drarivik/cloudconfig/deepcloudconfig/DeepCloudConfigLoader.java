package com.drarivik.cloudconfig.deepcloudconfig;

/**
 * Stand-in for the cloud-config SDK's loader of the cached deep config. Nothing is ever pulled,
 * so there is nothing to load.
 */
public class DeepCloudConfigLoader {

    private static final DeepCloudConfigLoader INSTANCE = new DeepCloudConfigLoader();

    public static DeepCloudConfigLoader getInstance() {
        return INSTANCE;
    }

    public void load() {
    }
}
