/*
 * Scans installed packages one at a time on its own thread, skipping this app's own package, and
 * hands each result to a ProgressCallback. Results that still need a cloud lookup are queued and
 * sent in batches through the scanner's scanApks. The BatchResultCallback then reports them in
 * queue order. After the loop, a last flush runs and onDone is called once.
 */
package ks.cm.antivirus.neweng;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.alterel.security.util.PackageInfoUtil;

import java.util.ArrayList;
import java.util.List;

import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.main.MobileDubaApplication;
import ks.cm.antivirus.neweng.cloud.CloudFile;
import ks.cm.antivirus.neweng.cloud.ScanItemImpl;

class ProgressScanThread extends Thread {
	
	/**
	 * 0 before run, 1 while running; 2 makes the loop wait and 3 ends it.
	 */
	private int state = 0;
	private boolean cloudEnabled = true;
	/**
	 * Holds results awaiting a cloud answer; BatchResultCallback removes from the head, so
	 * insertion order is the reporting order.
	 */
	List<ApkResultImpl> pendingResults = null;
	private final ApkScanner scanner;
	private final List<PackageInfo> packages;
	final ProgressCallback listener;
	
	ProgressScanThread(Context ctx, List<PackageInfo> packages, 
			ProgressCallback listener, boolean cloudEnabled) {
		scanner = new ApkScannerImpl(ctx, cloudEnabled);
		this.packages = packages;
		this.listener = listener;
		this.cloudEnabled = cloudEnabled;
		setName("ScanApkThread");
	}
	
	
	@Override
	public void run() {
		// A null or empty list calls onDone at once, which releases a caller blocked in singleApkScan
		// mode.
		state = 1;
		if (packages == null ||
				packages.size() == 0) {
			if (listener != null) {
				listener.onDone();
			}
			return;
		}
		for (int i = 0; i < packages.size(); i++) {
			try {
				PackageInfo packageInfo = packages.get(i);
				//ignore oneself
				String myPackageName = PackageInfoUtil
						.getPackageNameOrDefault(MobileDubaApplication
								.getInstance().getApplicationContext());
				if (packageInfo.packageName.equals(myPackageName)) {
					continue;
				}
				// Pause and stop are checked once per package, before that package is scanned.
				if (state == 1) {
				} else if (state == 2) {
					waitWhilePaused();
				} else if (state == 3) {
					break;
				}
				ApkResultImpl result = scanner.scanPackage(packageInfo);
				if ( result != null ) {
					// With the cloud enabled, results that need a cloud query are held back and
					// reported only through BatchResultCallback; the others go out at once with
					// percent 0.
					if (cloudEnabled && result.pendingCloudQuery) {
						queueResult(result);
					} else {
						if ( listener != null ) {
							listener.onApkProgress(result, 0);						
						}
					}
				}
			} catch ( ClassCastException e ) {
				e.printStackTrace();
			}
		}
		// The final flush and onDone happen only when the loop ended in the running state; leaving
		// through state 3 skips both.
		if ( state == 1 ) {
			flushPendingResults();
			if ( listener != null ) {
				listener.onDone();
			}
			state = 3;
		}
	}
	
	private void queueResult(ApkResultImpl pendingResult) {
		if (pendingResults == null) {
            pendingResults = new ArrayList<ApkResultImpl>();
        }
        pendingResults.add(pendingResult);
        // The queue is sent each time it holds 20 or more results, for example on the 20th queued
        // result.
        if (pendingResults.size() >= 20) {
            flushPendingResults();
        }
	}

	private void flushPendingResults() {
		
        if (pendingResults == null || pendingResults.size() == 0) {
            return;
        }
        
        // One ScanItemImpl per queued result, in queue order, which the positional matching in
        // BatchResultCallback relies on.
        List<CloudFile> files = new ArrayList<CloudFile>();
        int len = pendingResults.size();
        for (int i = 0; i < len; i++) {
            ApkResultImpl result = pendingResults.get(i);
            files.add(new ScanItemImpl(
                result.path, result.digest, result.packageName));
        }
        
        // scanApks gets 10 * 1000 * 1000 when the pref is set, otherwise 10 * 1000.
        scanner.scanApks(2, files, GlobalPref.getInstance()
                .isIntlInspireSwitchNonSdcard() ? 10 * 1000 * 1000
                : 10 * 1000,
                new BatchResultCallback(this));
	}
	
	private void waitWhilePaused() {
		while (state == 2) {
			try {
				// Polls every 200 ms; an interrupt is swallowed and polling continues while state
				// stays 2.
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
    	}
    }
}
