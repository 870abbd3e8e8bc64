package com.drarivik.krcmd.quickconfig;

/**
 * Stand-in for the recommendation SDK (krcmd): its quick-config client. No config server is
 * reached; it keeps its set-up and counts the pulls asked of it.
 */
public class QuickConfigManager {

    private static final QuickConfigManager INSTANCE = new QuickConfigManager();

    private boolean mainProcess;
    private boolean defendProcess;
    private int moduleId;
    private int pullCount;

    public static QuickConfigManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(boolean isMainProcess, boolean isDefendProcess, int module) {
        mainProcess = isMainProcess;
        defendProcess = isDefendProcess;
        moduleId = module;
    }

    public synchronized void pullConfig() {
        pullCount++;
    }

    public void refresh() {
        pullConfig();
    }

    public synchronized int getPullCount() {
        return pullCount;
    }
}
