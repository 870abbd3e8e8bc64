/*
 * Relays events of the deferred (0x800) scan to ScanController.uiListener, which setUiListener
 * sets under uiLock. Each relay takes the same lock, so a call never overlaps a listener change.
 * onResult saves any pending scan record first, outside the lock, and clears needSaveRecord so the
 * record is written only once.
 */
package ks.cm.antivirus.neweng;

import ks.cm.antivirus.neweng.scandb.ScanDbManager;

class UiScanListener implements ScanListener {
	
	final ScanController outer;
	
	UiScanListener(ScanController o) {
		this.outer = o;
	}

	@Override
	public void onProgress(int approximateMax) {
		synchronized (outer.uiLock) {
			if (outer.uiListener != null) {
				outer.uiListener.onProgress(approximateMax);
			}
		}
	}

	@Override
	public void onPackageStarted(String pkgName) {
		synchronized (outer.uiLock) {
			if (outer.uiListener != null) {
				outer.uiListener.onPackageStarted(pkgName);
			}
		}
	}

	@Override
	public void onFinished() {
		synchronized (outer.uiLock) {
			if (outer.uiListener != null) {
				outer.uiListener.onFinished();
			}
		}
	}

	@Override
	public void onResult(ApkResultImpl result) {
		if (outer.scanHistory == null) {
			outer.scanHistory = ScanDbManager.getInstance(outer.context);
		}
		if (null != result && result.needSaveRecord) {
			outer.scanHistory.saveRecord(result.getScanRecord());
			outer.scanHistory.onScanRecordUpdated(result.getScanRecord());
			result.needSaveRecord = false;
		}
		synchronized (outer.uiLock) {
			// A null result is dropped here, unlike in BackgroundScanListener.
			if (outer.uiListener != null && result != null) {
				outer.uiListener.onResult(result);
			}
		}
	}

	@Override
	public void onCancelled() {
		synchronized (outer.uiLock) {
			if (outer.uiListener != null) {
				outer.uiListener.onCancelled();
			}
		}
	}

}
