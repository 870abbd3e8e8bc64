package ks.cm.antivirus;

/**
 * The late start-up hook of the main process. Nothing in the tree hangs work on it yet, so a
 * start only records that it ran.
 */
public class SecurityInitializer {

    private static final SecurityInitializer INSTANCE = new SecurityInitializer();

    private volatile boolean started;

    public static SecurityInitializer getInstance() {
        return INSTANCE;
    }

    public void start() {
        started = true;
    }

    public boolean isStarted() {
        return started;
    }
}
