/*
 * Obtains a ContentProviderClient for a URI, preferring the unstable variant and falling back to
 * the regular one. A static initializer looks up acquireUnstableContentProviderClient by
 * reflection on API 16 and later, and on API 15 exactly it starts a dedicated handler thread.
 * acquireClient tries the unstable method first, and acquireClientOnWorker does the regular
 * acquisition, on that thread for API 15 and directly otherwise. Failures are printed and yield
 * null.
 */
package ks.cm.antivirus.utils;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import java.lang.reflect.Method;

public class ContentResolverHelper {
    /**
     * Null below API 16 or when the lookup throws NoSuchMethodException, which sends every request
     * straight to the regular path.
     */
    private static Method acquireMethod;
    /**
     * Created and started only on API 15; otherwise both worker fields stay null, and only the API
     * 15 branch below uses them.
     */
    private static HandlerThread workerThread;
    private static Handler workerHandler;

    static {
        acquireMethod = null;
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                acquireMethod = ContentResolver.class.getMethod("acquireUnstableContentProviderClient", Uri.class);
            }

            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                workerThread = new HandlerThread("ContentResolverHelper");
                workerThread.start();
                workerHandler = new Handler(workerThread.getLooper());
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }


    public static ContentProviderClient acquireClient(final ContentResolver resolver, final Uri uri) {
        ContentProviderClient client = null;
        if(acquireMethod != null) {
            try {
                // A null result and any exception from the reflective call both fall back to the
                // regular acquisition.
                client = (ContentProviderClient)acquireMethod.invoke(resolver, uri);
                if(client == null) {
                    client = acquireClientOnWorker(resolver, uri);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                client = acquireClientOnWorker(resolver, uri);
            }
        } else {
            client = acquireClientOnWorker(resolver, uri);
        }
        return client;
    }

    private static ContentProviderClient acquireClientOnWorker(final ContentResolver resolver, final Uri uri) {
        ContentProviderClient client = null;
        try {
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                // One-element arrays let the anonymous Runnable hand the client and the completion
                // flag back to the waiting caller.
                final ContentProviderClient[] contentProviderClients = new ContentProviderClient[1];
                final boolean[] done = new boolean[1];

                final Object lock = new Object();
                // The lock is held while posting, so the worker's notify can't run before wait()
                // releases it. The loop re-checks the done flag after each wakeup, since the client
                // itself may be null.
                synchronized (lock) {
                    workerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            contentProviderClients[0] = resolver.acquireContentProviderClient(uri);
                            synchronized (lock) {
                                done[0] = true;
                                lock.notify();
                            }
                        }
                    });
                    try {
                        while (!done[0]) {
                            lock.wait();
                        };
                    } catch (InterruptedException ex) {
                        // ignore
                    }
                }
                // An interrupt ends the wait early, and the client then stays null unless the
                // worker had already finished.
                client = contentProviderClients[0];
            } else {
                client = resolver.acquireContentProviderClient(uri);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return client;
    }
}
