package com.jaldano.sdk;

/**
 * Stand-in for the SDK's default engine (the bundled database, no downloaded native library):
 * the same pure-Java AVLA matcher, without a library load.
 */
public class DefaultAvlManager implements AvlEngine {
    private static DefaultAvlManager instance;
    private final AVLA avla = new AVLA();

    public static synchronized AvlEngine getInstance() {
        if (instance == null) {
            instance = new DefaultAvlManager();
        }
        return instance;
    }

    @Override
    public synchronized int init(String dbPath) {
        return avla.Init(dbPath);
    }

    @Override
    public synchronized int release() {
        return avla.Release();
    }

    @Override
    public synchronized int setMode(int mode) {
        return avla.SetMode(mode);
    }

    @Override
    public synchronized String scan(String path) {
        return avla.Scan(path);
    }
}
