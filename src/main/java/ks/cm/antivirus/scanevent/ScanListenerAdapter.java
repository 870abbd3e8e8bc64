/*
 * Implements every ScanListener callback with an empty body, so a subclass overrides only the scan
 * events it handles. A method added to ScanListener needs a body here as well, or subclasses that
 * do not define it will no longer compile.
 */
package ks.cm.antivirus.scanevent;

import ks.cm.antivirus.neweng.HighRiskInfo;
import ks.cm.antivirus.neweng.IApkResult;

/**
 * ScanListener with empty bodies, for listeners that need only some events.
 */
public class ScanListenerAdapter implements ScanListener {
    @Override
    public void onPrepare() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onScanStart(int total) {
    }

    @Override
    public void onScanFile(String path) {
    }

    @Override
    public void onApkScanned(IApkResult apk) {
    }

    @Override
    public void onHighRiskFound(HighRiskInfo info) {
    }

    @Override
    public void onScanFinished() {
    }

    @Override
    public void onInterrupted() {
    }

    @Override
    public void onReset() {
    }
}
