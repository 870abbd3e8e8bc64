package com.drarivik.cloudconfig.deepcloudconfig;

/**
 * Stand-in for the cloud-config SDK's "deep config" puller. There is no deep-config server, so
 * set-up and pulls do nothing.
 */
public class DeepCloudConfigManager {

    private static final DeepCloudConfigManager INSTANCE = new DeepCloudConfigManager();

    public static DeepCloudConfigManager getInstance() {
        return INSTANCE;
    }

    public void init(boolean isMainProcess, boolean isDefendProcess) {
    }

    public void schedulePull() {
    }
}
