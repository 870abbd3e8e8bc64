package com.drarivik.krcmd.sharedprefs;

/**
 * Stand-in for the recommendation SDK (krcmd): its settings holder. Nothing reads the SDK's
 * settings, so init does nothing.
 */
public class KrcmdPrefs {

    private static final KrcmdPrefs INSTANCE = new KrcmdPrefs();

    public static KrcmdPrefs getInstance() {
        return INSTANCE;
    }

    /** The first flag says whether this process owns the SDK's settings. */
    public void init(boolean isOwnerProcess, boolean unused1, boolean unused2) {
    }
}
