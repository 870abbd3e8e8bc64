package com.drarivik.krcmd.sharedprefs;

/**
 * Stand-in for the recommendation SDK (krcmd): its settings holder; it keeps the flags it is
 * initialised with.
 */
public class KrcmdPrefs {

    private static final KrcmdPrefs INSTANCE = new KrcmdPrefs();

    private boolean owner;
    private boolean initialized;

    public static KrcmdPrefs getInstance() {
        return INSTANCE;
    }

    /** The first flag says whether this process owns the SDK's settings. */
    public synchronized void init(boolean isOwnerProcess, boolean unused1, boolean unused2) {
        owner = isOwnerProcess;
        initialized = true;
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }
}
