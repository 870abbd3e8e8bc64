/*
 * Relays events of the full (0x400) background scan to ScanController.backgroundListener, which
 * may be null. Each relay holds backgroundLock, so the listener cannot be replaced halfway through
 * a call. onResult first saves any pending scan record, outside the lock.
 */
package ks.cm.antivirus.neweng;

import ks.cm.antivirus.neweng.scandb.ScanDbManager;

class BackgroundScanListener implements ScanListener {

	final ScanController owner;
	BackgroundScanListener(ScanController outer) {
		this.owner = outer;
	}

	@Override
	public void onProgress(int max) {
		synchronized (owner.backgroundLock) {
			if (owner.backgroundListener != null) {
				owner.backgroundListener.onProgress(max);
			}
		}
	}

	@Override
	public void onPackageStarted(String pkgName) {
		synchronized (owner.backgroundLock) {
			if (owner.backgroundListener != null) {
				owner.backgroundListener.onPackageStarted(pkgName);
			}
		}
	}

	@Override
	public void onFinished() {
		synchronized (owner.backgroundLock) {
			if (owner.backgroundListener != null) {
				owner.backgroundListener.onFinished();
			}
		}
	}

	@Override
	public void onResult(ApkResultImpl result) {
		// scanHistory is shared with UiScanListener and ProgressForwarder; whichever of them runs
		// first fetches the ScanDbManager.
		if (owner.scanHistory == null) {
			owner.scanHistory = ScanDbManager.getInstance(owner.context);
		}
		if (null != result && result.needSaveRecord) {
			owner.scanHistory.saveRecord(result.getScanRecord());
			owner.scanHistory.onScanRecordUpdated(result.getScanRecord());
			// Clearing the flag keeps a later listener from writing the same record again.
			result.needSaveRecord = false;
		}
		synchronized (owner.backgroundLock) {
			// Unlike UiScanListener, a null result is still passed on here.
			if (owner.backgroundListener != null) {
				owner.backgroundListener.onResult(result);
			}
		}
	}

	@Override
	public void onCancelled() {
		synchronized (owner.backgroundLock) {
			if (owner.backgroundListener != null) {
				owner.backgroundListener.onCancelled();
			}
		}
	}

}
