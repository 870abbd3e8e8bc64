package ks.cm.antivirus.neweng;

/**
 * Mode tests that ScanController.startScan uses to choose which scan to start.
 */
public interface ScanModeQuery {
    boolean isSingleApkMode();
    boolean isFullScanMode();
    boolean isDeferredMode();
}
