/*
 * Scan callback that ignores every item result. It is used for ApkScannerImpl's second cloud pass,
 * whose item results are neither applied nor forwarded.
 */
package ks.cm.antivirus.neweng;

import ks.cm.antivirus.neweng.cloud.CloudFile;
import ks.cm.antivirus.neweng.cloud.ScanBatchCallback;
import ks.cm.antivirus.neweng.cloud.ScanBatchResult;

class NoopScanCallback implements ScanBatchCallback {
    final ApkScannerImpl outer;
    
    NoopScanCallback(ApkScannerImpl scaner) {
        outer = scaner;
    }
    
    @Override
    public void onScanItemResult(CloudFile file, ScanBatchResult result) {
        // do nothing
    }
}
