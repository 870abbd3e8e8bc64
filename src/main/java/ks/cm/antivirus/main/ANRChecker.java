package ks.cm.antivirus.main;

import android.os.Handler;
import android.os.Looper;

/**
 * Watchdog for the main thread: a daemon thread posts a tick to the main looper and tells the
 * listener when the tick has not run within TIMEOUT_MS.
 */
public class ANRChecker {

    public static final boolean ENABLED = true;

    private static final long TIMEOUT_MS = 5000;

    private static ANRChecker instance;

    private ANRWatchDogImpl listener;

    public static synchronized ANRChecker getInstance() {
        if (instance == null) {
            instance = new ANRChecker();
        }
        return instance;
    }

    /** Sets the listener and starts the watchdog thread on the first call. */
    public synchronized void setListener(ANRWatchDogImpl listener) {
        boolean start = this.listener == null;
        this.listener = listener;
        if (start) {
            Thread watchdog = new Thread(new Runnable() {
                public void run() {
                    watch();
                }
            }, "ANRChecker");
            watchdog.setDaemon(true);
            watchdog.start();
        }
    }

    private void watch() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        while (true) {
            final boolean[] ran = new boolean[1];
            mainHandler.post(new Runnable() {
                public void run() {
                    ran[0] = true;
                }
            });
            try {
                Thread.sleep(TIMEOUT_MS);
            } catch (InterruptedException e) {
                return;
            }
            if (!ran[0]) {
                listener.onAppNotResponding(Looper.getMainLooper().getThread());
            }
        }
    }
}
