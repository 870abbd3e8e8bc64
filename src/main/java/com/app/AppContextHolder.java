/*
 * An eagerly made singleton whose getContext reads the application context from
 * MobileDubaApplication on each call; it keeps no state of its own.
 */
package com.app;

import android.content.Context;

import ks.cm.antivirus.main.MobileDubaApplication;

/**
 * Hands out the application context.
 */
public class AppContextHolder {

    private static final AppContextHolder INSTANCE = new AppContextHolder();

    public static AppContextHolder getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return MobileDubaApplication.getInstance().getApplicationContext();
    }
}
