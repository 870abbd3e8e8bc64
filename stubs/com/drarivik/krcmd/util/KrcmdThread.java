package com.drarivik.krcmd.util;

import android.os.Handler;

/**
 * Stand-in for the recommendation SDK (krcmd): its worker handler, on the app's background thread.
 */
public class KrcmdThread {
    public static final Handler handler =
            new Handler(com.alterel.background.BackgroundThread.getInstance().getLooper());
}
