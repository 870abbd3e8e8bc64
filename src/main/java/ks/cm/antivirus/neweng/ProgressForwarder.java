/*
 * Bridges ProgressScanThread to the public ScanCallback, using state held on ScanController:
 * scanHistory, singleApkScan, scannedCount and callback. For each result it may correct the path,
 * counts it, saves and reports it, then forwards it. onDone ends the scan and releases the caller
 * blocked in startScanThread.
 */
package ks.cm.antivirus.neweng;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import ks.cm.antivirus.neweng.scandb.ScanDbManager;

/**
 * Receives per-APK results from ProgressScanThread, saves records, then forwards the results to
 * ScanController.callback.
 */
class ProgressForwarder implements ProgressCallback {

    final ScanController scanController;

    ProgressForwarder(ScanController scanController) {
        this.scanController = scanController;
    }

    @Override
    public void onApkProgress(ApkResultImpl result, float percent) {

        // The ScanDbManager is fetched lazily and shared with the ScanListener relays on the same
        // controller.
        if (scanController.scanHistory == null) {
            scanController.scanHistory = ScanDbManager.getInstance(scanController.context);
        }

        // In singleApkScan mode the APK path is replaced with the installed publicSourceDir. If the
        // lookup fails, the old path is kept.
        if (scanController.singleApkScan) {
            try {
                PackageManager pm = scanController.context.getPackageManager();
                if (pm != null && result != null && !TextUtils.isEmpty(result.packageName)) {
                  PackageInfo pi = pm.getPackageInfo(result.packageName, 0);
                  if (!pi.applicationInfo.publicSourceDir.equals(result.path)) {
                      result.path = pi.applicationInfo.publicSourceDir;
                  }
                }
            } catch (Exception e) {
            }
        }

        // Every call counts, including a null result, so the first APK is reported with count 1.
        ++scanController.scannedCount;
        if (null != result && result.needSaveRecord) {
            scanController.scanHistory.saveRecord(result.getScanRecord());
            scanController.scanHistory.onScanRecordUpdated(result.getScanRecord());
            result.needSaveRecord = false;
        }

        // The adware report comes after the record is saved, and only for results flagged
        // needReport whose adware result is present and positive.
        if (null != result && result.needReport && null != result.getAdwareResult() && result.getAdwareResult().isAdware()) {
            ApkResultManager.getInstance(scanController.context).reportAdware(result);
        }
        if (scanController.callback != null) {
            scanController.callback.onResult(result, scanController.scannedCount, percent);
        }
    }


    @Override
    public void onDone() {
        if (scanController.callback != null) {
            scanController.callback.onScanFinished();
        }

        // The caller in singleApkScan mode waits on the ScanController monitor; this wakes it
        // after onScanFinished, so it sees the finished result.
        if (scanController.singleApkScan) {
            synchronized (scanController) {
                scanController.notify();
            }
        }
    }
}
