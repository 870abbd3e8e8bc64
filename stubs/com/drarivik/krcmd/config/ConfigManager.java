package com.drarivik.krcmd.config;

/**
 * Stand-in for the recommendation SDK (krcmd): its config client. No server is reached, so a
 * refresh does nothing.
 */
public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void refresh() {
    }
}
