package ks.cm.antivirus.neweng.cloud;

/** Gets one call per file of a batch, in the order the files were handed in. */
public interface ScanBatchCallback {
    void onScanItemResult(CloudFile file, ScanBatchResult result);
}
