package com.drarivik.krcmd.thread;

import android.os.Handler;

/**
 * Stand-in for the recommendation SDK (krcmd): its background handler, on the app's background
 * thread.
 */
public class BackgroundThread {
    public static final Handler handler =
            new Handler(com.alterel.background.BackgroundThread.getInstance().getLooper());
}
