/*
 * Counts how many holders currently use the app session in this process. The acquire that moves
 * the count from 0 to 1 notifies the listeners that the session started and stores it as running
 * in GlobalPref. The release that brings the count back to 0 notifies them that it stopped and
 * stores it as stopped, so every acquire needs a matching release.
 */
package ks.cm.antivirus.main;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AppSession {

    private static AppSession INSTANCE = new AppSession();
    private AtomicInteger refCount = new AtomicInteger(0);

    private List<SessionListener> listeners = new ArrayList<SessionListener>();

    private AppSession() {
    }

    public synchronized void acquire() {
        // getAndIncrement returns the old value, so only the first holder starts the session; a
        // second acquire sees 1 and does nothing.
        if (refCount.getAndIncrement() == 0) {
            for (SessionListener listener : listeners) {
                listener.onSessionStarted();
            }
            GlobalPref.getInstance().setAppSessionStopped(false);
        }
    }

    public synchronized void release() {
        if (refCount.decrementAndGet() == 0) {
            for (SessionListener listener : listeners) {
                listener.onSessionStopped();
            }
            GlobalPref.getInstance().setAppSessionStopped(true);
        }
    }

    public static synchronized AppSession getInstance() {
        return INSTANCE;
    }

    interface SessionListener {
        void onSessionStarted();

        void onSessionStopped();
    }

}
