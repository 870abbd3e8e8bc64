package com.drarivik.cloudconfig.api;

import com.drarivik.cloudconfig.env.CloudConfigEnv;

/**
 * Stand-in for the cloud-config SDK: holds the app's environment provider.
 */
public class ConfigProviderRegistry {

    private static volatile CloudConfigEnv env;

    public static void register(CloudConfigEnv provider) {
        env = provider;
    }

    public static CloudConfigEnv get() {
        return env;
    }
}
