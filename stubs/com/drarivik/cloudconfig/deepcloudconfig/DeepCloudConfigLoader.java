package com.drarivik.cloudconfig.deepcloudconfig;

/**
 * Stand-in for the cloud-config SDK's loader of the cached deep config. Nothing is ever pulled,
 * so there is nothing to load; it counts the loads asked of it.
 */
public class DeepCloudConfigLoader {

    private static final DeepCloudConfigLoader INSTANCE = new DeepCloudConfigLoader();

    private int loads;

    public static DeepCloudConfigLoader getInstance() {
        return INSTANCE;
    }

    public synchronized void load() {
        loads++;
    }

    public synchronized int getLoads() {
        return loads;
    }
}
