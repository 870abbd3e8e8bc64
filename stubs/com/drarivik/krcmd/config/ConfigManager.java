package com.drarivik.krcmd.config;

/**
 * Stand-in for the recommendation SDK (krcmd): its config client. No server is reached; it
 * counts the refreshes asked of it.
 */
public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    private int refreshCount;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public synchronized void refresh() {
        refreshCount++;
    }

    public synchronized int getRefreshCount() {
        return refreshCount;
    }
}
