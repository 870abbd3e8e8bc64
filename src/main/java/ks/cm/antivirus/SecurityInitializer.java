package ks.cm.antivirus;

/**
 * The late start-up hook of the main process. Nothing in the tree hangs work on it, so a start
 * does nothing.
 */
public class SecurityInitializer {

    private static final SecurityInitializer INSTANCE = new SecurityInitializer();

    public static SecurityInitializer getInstance() {
        return INSTANCE;
    }

    public void start() {
    }
}
