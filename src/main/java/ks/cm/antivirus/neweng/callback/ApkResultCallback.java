package ks.cm.antivirus.neweng.callback;

import ks.cm.antivirus.neweng.IApkResult;

/** Receives the result of an ApkResultQuery. */
public interface ApkResultCallback {
    void onApkResult(IApkResult result, long time, int type, boolean success);
}
