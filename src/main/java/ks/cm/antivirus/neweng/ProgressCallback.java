package ks.cm.antivirus.neweng;

/**
 * Gets each APK result, then one completion call, from ProgressScanThread.
 */
interface ProgressCallback {
	void onDone();
	void onApkProgress(ApkResultImpl result, float percent);
}
