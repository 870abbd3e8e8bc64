package com.drarivik.krcmd.report;

import com.drarivik.krcmd.thread.BackgroundThread;
import com.drarivik.krcmd.util.DubaConfigStore;

/**
 * Stand-in for the recommendation SDK (krcmd): its click reporter. A fire-and-forget GET of the
 * report URL on the background thread (the system property "krcmd.server" redirects it, as for
 * every krcmd request).
 */
public class ReportSender {

    public static void sendReport(final String url) {
        BackgroundThread.handler.post(new Runnable() {
            @Override
            public void run() {
                DubaConfigStore.httpGet(url, 10000, 1);
            }
        });
    }
}
