package ks.cm.antivirus.neweng;

/**
 * Per-package events from scan threads, relayed by UiScanListener and BackgroundScanListener.
 */
public interface ScanListener {
	void onProgress(int max);
	void onPackageStarted(String pkgName);
	void onResult(ApkResultImpl result);
	void onFinished();
	void onCancelled();
}
