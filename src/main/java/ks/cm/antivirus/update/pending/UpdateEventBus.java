package ks.cm.antivirus.update.pending;

/** The one dispatcher for update events. */
public class UpdateEventBus {
    private static final PendingDispatcher INSTANCE = new PendingDispatcher();

    public static PendingDispatcher getInstance() {
        return INSTANCE;
    }
}
