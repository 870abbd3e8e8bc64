package ks.cm.antivirus.neweng.cloud;

/** Facts about the scan that ApkScannerImpl hands to each batch; the server is not told them. */
public class ScanInfo {
    public String source;
    public long startTime;
}
