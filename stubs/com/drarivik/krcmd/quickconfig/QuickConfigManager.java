package com.drarivik.krcmd.quickconfig;

/**
 * Stand-in for the recommendation SDK (krcmd): its quick-config client. There is no config
 * server, so set-up and pulls do nothing.
 */
public class QuickConfigManager {

    private static final QuickConfigManager INSTANCE = new QuickConfigManager();

    public static QuickConfigManager getInstance() {
        return INSTANCE;
    }

    public void init(boolean isMainProcess, boolean isDefendProcess, int module) {
    }

    public void pullConfig() {
    }

    public void refresh() {
        pullConfig();
    }
}
