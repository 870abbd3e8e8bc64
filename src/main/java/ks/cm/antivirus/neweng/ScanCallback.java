package ks.cm.antivirus.neweng;

/**
 * Public sink for scan progress, each result with its running count, and completion.
 */
public interface ScanCallback {
    void onScanProgress(int approximateMax);
    void onResult(IApkResult result,int scanedCount,float percent);
    void onScanFinished();
}
