/*
 * Receives a URL check's verdict on UrlChecker's worker thread.
 */
package ks.cm.antivirus.qrcode;

interface SafetyCallback {
	void onResult(SafetyLevel level);
}
