package com.alterel;

/** Global debug switch; off unless a debug build turns it on. */
public class DebugConfig {
    public static boolean enabled = false;

    public static void setDebugMode(boolean debug) {
        enabled = debug;
    }
}
