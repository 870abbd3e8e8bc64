package com.drarivik.krcmd.gaid;

/**
 * Stand-in for the recommendation SDK (krcmd): advertising-id lookup. There is no advertising-id
 * service here, so a fetch finds nothing and getGaid() stays null.
 */
public class GaidFetcher {

    private static final GaidFetcher INSTANCE = new GaidFetcher();

    private volatile String gaid;

    public static GaidFetcher getInstance() {
        return INSTANCE;
    }

    public void fetch() {
    }

    public String getGaid() {
        return gaid;
    }
}
