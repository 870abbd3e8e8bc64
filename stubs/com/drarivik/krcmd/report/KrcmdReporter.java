package com.drarivik.krcmd.report;

/**
 * Stand-in for the recommendation SDK (krcmd): its reporter. It sends nothing; start() only
 * marks it as running.
 */
public class KrcmdReporter {

    private static final KrcmdReporter INSTANCE = new KrcmdReporter();

    private volatile boolean started;

    public static KrcmdReporter getInstance() {
        return INSTANCE;
    }

    public void start() {
        started = true;
    }

    public boolean isStarted() {
        return started;
    }
}
