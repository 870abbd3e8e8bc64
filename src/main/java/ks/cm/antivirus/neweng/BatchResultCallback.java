/*
 * Consumes cloud batch results for ProgressScanThread by handing out its queued results in order.
 */
package ks.cm.antivirus.neweng;

import ks.cm.antivirus.neweng.cloud.CloudFile;
import ks.cm.antivirus.neweng.cloud.ScanBatchCallback;
import ks.cm.antivirus.neweng.cloud.ScanBatchResult;

class BatchResultCallback implements ScanBatchCallback {

	final ProgressScanThread owner;
	BatchResultCallback(ProgressScanThread outer) {
		this.owner = outer;
	}
	@Override
	public void onScanItemResult(CloudFile file, ScanBatchResult result) {
		// Results are matched by position, not by file: each call removes the head of
		// pendingResults and reports it with percent 0. A null or empty queue makes extra calls do
		// nothing.
		if (owner.pendingResults == null
				|| owner.pendingResults.size() == 0) {
			return;
		}
		ApkResultImpl apkResult = owner.pendingResults.get(0);
		owner.pendingResults.remove(0);
		if ( owner.listener != null ) {
			owner.listener.onApkProgress(apkResult, 0);					
		}
		return;
	}

}
