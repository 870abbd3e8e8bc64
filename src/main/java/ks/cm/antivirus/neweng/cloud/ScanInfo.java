package ks.cm.antivirus.neweng.cloud;

/** Facts about the scan sent along with each batch. */
public class ScanInfo {
    public String source;
    public long startTime;
}
