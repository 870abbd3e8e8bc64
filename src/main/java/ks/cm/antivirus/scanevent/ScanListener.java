package ks.cm.antivirus.scanevent;

import ks.cm.antivirus.neweng.HighRiskInfo;
import ks.cm.antivirus.neweng.IApkResult;

/**
 * Events of a background scan run through an IScanEngine.
 */
public interface ScanListener {
    void onPrepare();

    void onStart();

    void onScanStart(int total);

    void onScanFile(String path);

    void onApkScanned(IApkResult apk);

    void onHighRiskFound(HighRiskInfo info);

    void onScanFinished();

    void onInterrupted();

    void onReset();
}
