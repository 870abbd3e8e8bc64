package com.drarivik.krcmd.report;

/**
 * Stand-in for the recommendation SDK (krcmd): its reporter. It sends nothing, so start() does
 * nothing.
 */
public class KrcmdReporter {

    private static final KrcmdReporter INSTANCE = new KrcmdReporter();

    public static KrcmdReporter getInstance() {
        return INSTANCE;
    }

    public void start() {
    }
}
