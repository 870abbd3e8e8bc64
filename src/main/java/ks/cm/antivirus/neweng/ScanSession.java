package ks.cm.antivirus.neweng;

import java.util.List;

/**
 * Scan setup: set the flags, package names and callback, then call startScan.
 */
public interface ScanSession {
    void startScan();
    void setFlags(long flags);
    void setPackageNames(List<String> packageNames);
    void setCallback(ScanCallback callback);
}
