package com.drarivik.cloudconfig.deepcloudconfig;

/**
 * Stand-in for the cloud-config SDK's "deep config" puller. There is no deep-config server; it
 * keeps its set-up and counts the pulls it is asked to schedule.
 */
public class DeepCloudConfigManager {

    private static final DeepCloudConfigManager INSTANCE = new DeepCloudConfigManager();

    private boolean mainProcess;
    private boolean defendProcess;
    private int scheduledPulls;

    public static DeepCloudConfigManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(boolean isMainProcess, boolean isDefendProcess) {
        mainProcess = isMainProcess;
        defendProcess = isDefendProcess;
    }

    public synchronized void schedulePull() {
        scheduledPulls++;
    }

    public synchronized int getScheduledPulls() {
        return scheduledPulls;
    }
}
