package ks.cm.antivirus.update.pending;

/** Posted once an update file has been put in place. */
public class UpdateEvent {
    public final int type;
    public final String name;
    public final String version;
    public final String path;

    public UpdateEvent(int type, String name, String version, String path) {
        this.type = type;
        this.name = name;
        this.version = version;
        this.path = path;
    }
}
