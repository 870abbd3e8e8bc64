package com.drarivik.cloudconfig.api;

import com.drarivik.cloudconfig.env.CloudConfigEnv;

/**
 * Stand-in for the cloud-config SDK: takes the app's environment provider. The SDK's front hands
 * on to the app's own client, which needs no provider, so nothing is kept.
 */
public class ConfigProviderRegistry {

    public static void register(CloudConfigEnv provider) {
    }
}
