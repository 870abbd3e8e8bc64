package ks.cm.antivirus.defend.event;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a callback to the list DefendService dispatches device events to. With ownThread set the
 * callback gets a handler on its own thread, named by name; otherwise none.
 */
public class DefendEventRegistration {
    private static final List<DefendEventCallback> callbacks = new ArrayList<DefendEventCallback>();

    private final boolean ownThread;
    private final DefendEventCallback callback;
    private final String name;
    private HandlerThread thread = null;

    public DefendEventRegistration(boolean ownThread, DefendEventCallback callback, String name) {
        this.ownThread = ownThread;
        this.callback = callback;
        this.name = name;
    }

    public void register() {
        if (ownThread && thread == null) {
            thread = new HandlerThread(name);
            thread.start();
            callback.setHandler(new Handler(thread.getLooper()));
        }
        synchronized (callbacks) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public void unregister() {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
        if (thread != null) {
            thread.quit();
            thread = null;
        }
    }

    /** A copy of the registered callbacks, for the dispatcher. */
    public static List<DefendEventCallback> getCallbacks() {
        synchronized (callbacks) {
            return new ArrayList<DefendEventCallback>(callbacks);
        }
    }
}
