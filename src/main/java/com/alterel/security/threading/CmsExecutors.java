/*
 * Lazily builds one cached thread pool that every caller shares; it makes threads on demand,
 * reuses idle ones, and marks each as a daemon so none keeps the JVM from exiting.
 */
package com.alterel.security.threading;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shared executors for background work.
 */
public class CmsExecutors {

    private static ExecutorService defaultExecutor;

    /**
     * Synchronized so that two first callers can't each build a pool.
     */
    public static synchronized ExecutorService defaultExecutor() {
        if (defaultExecutor == null) {
            defaultExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "CmsExecutors");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        return defaultExecutor;
    }
}
