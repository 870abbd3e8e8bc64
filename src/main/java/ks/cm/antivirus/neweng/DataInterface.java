package ks.cm.antivirus.neweng;

/**
 * Read-only views of the data blocks held by a scan result.
 */
public final class DataInterface {

    public interface IVirusData {
        String getVirusName();
        int getLevel();
        boolean isHeuristic();
    }

    private DataInterface() {
    }
}
