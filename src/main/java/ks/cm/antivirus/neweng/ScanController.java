package ks.cm.antivirus.neweng;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alterel.security.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ks.cm.antivirus.common.util.PackageInfoCache;
import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.neweng.scandb.ScanDbManager;

/**
 * Runs one scan chosen by the flags from setFlags. Set the flags, package names and callback
 * before calling startScan.
 */
public class ScanController implements ScanSession {
    private ProgressScanThread scanThread;
    private UpdateScanThread backgroundThread;
    private ApkScanThread asyncScanThread;
    private long flags = 0;

    final Context context;
    private List<String> packageNames;
    boolean singleApkScan = false;
    private boolean networkAllowed = true;
    private boolean forceRescan = false;
    final byte[] uiLock = new byte[] {};
    ScanListener uiListener;

	private final ScanListener uiCallback = new UiScanListener(
			this);
	final byte[] backgroundLock = new byte[] {};
	ScanListener backgroundListener;
	private final ScanListener backgroundCallback = new BackgroundScanListener(
			this);
	
	ScanDbManager scanHistory;
	ScanCallback callback;
	int scannedCount;

    /**
     * Network permission is read only here, so later preference or connectivity changes do not
     * affect this instance.
     */
    public ScanController(Context ctx) {
        this.context = ctx;
        updateNetworkState();
    }

    @Override
    public void setCallback(ScanCallback callback) {
        this.callback = callback;
    }

    /**
     * In singleApkScan mode this blocks the calling thread until ProgressForwarder.onDone notifies this
     * object. An interrupt ends the wait without any signal.
     */
    private void startScanThread(List<PackageInfo> packages) {
        if (callback != null) {
            scannedCount = 0;
            if (!singleApkScan) {
                // Outside singleApkScan the reported maximum is one below the list size; for example,
                // 10 packages give 9. startLocalScan reports the same way.
                callback.onScanProgress(packages.size() - 1);
            } else {
                // Single-APK mode without a package name passes null: the scan has nothing to do.
                callback.onScanProgress(packages == null ? 0 : packages.size());
            }
        }

        scanThread = new ProgressScanThread(context, packages,
                new ProgressForwarder(this), networkAllowed);
        if (singleApkScan) {
            // Block until ProgressForwarder.onDone() notifies this object. The thread starts under
            // the lock, so its notify cannot come before the wait.
            try {
                synchronized (ScanController.this) {
                    scanThread.start();
                    ScanController.this.wait();
                }
            } catch (InterruptedException e) {
            }
        } else {
            scanThread.start();
        }
    }

    /** Receives the events of the all-apps scan (0x800). */
    public void setUiListener(ScanListener listener) {
        synchronized (uiLock) {
            uiListener = listener;
        }
    }

    @Override
    public void setFlags(long flags) {
        this.flags = flags;
    }

    @Override
    public void setPackageNames(List<String> packageNames) {
        this.packageNames = packageNames;
    }

    /**
     * Returns null when single-APK mode has no package name; ProgressScanThread then finishes at once.
     * A failed lookup, or any other mode, gives an empty list.
     */
    private List<PackageInfo> collectPackages(ScanModeQuery query) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = new ArrayList<PackageInfo>();
        if (query.isSingleApkMode()) {
            if (packageNames != null && packageNames.size() != 0) {
                String packageName = packageNames.get(0);
                try {
                    PackageInfo info = pm.getPackageInfo(packageName, 0);
                    packages.add(info);
                } catch (Exception e) {

                }
            } else {
                return null;
            }
        }
        return packages;
    }

    /**
     * Never returns null. Any exception from the cache yields an empty list.
     */
    public List<PackageInfo> getInstalledPackages() {
        PackageManager pm;
        List<PackageInfo> packageList;
        try {
            pm = context.getPackageManager();
            PackageInfoCache cache = PackageInfoCache.getInstance();
            packageList = cache.getInstalledPackages(context, 0);
        } catch (Exception e) {
            packageList = new ArrayList<PackageInfo>();
        }
        return packageList;
    }

    /**
     * Cloud access needs the auto cloud scan preference and a connection. On Wi-Fi it also needs
     * NetworkUtil.isEnabled(); any other connected network is allowed.
     */
    private void updateNetworkState() {
        if (!GlobalPref.getInstance().isAutoCloudScan()) {
            networkAllowed = false;
            return;
        }

        if (NetworkUtil.isNetworkConnected(context) == false) {
            networkAllowed = false;
            return;
        }

        if (NetworkUtil.isWifiConnected(context)) {
            if (NetworkUtil.isEnabled()) {
                networkAllowed = true;
                return;
            } else {
                networkAllowed = false;
                return;
            }
        }

        this.networkAllowed = true;
    }

    /**
     * A null list leaves the stored time untouched. Otherwise the time is marked once more than 24
     * hours (86,400,000 ms) have passed.
     */
    private void updateScanTime(List<PackageInfo> packageList) {
        if (packageList == null) {
            // if package list is null, the scan time shall not be updated
            return;
        }

        long lastReportTime = GlobalPref.getInstance()
                .getPackageInfoReportTime();
        if (System.currentTimeMillis() - lastReportTime > 24 * 60 * 60 * 1000) {
            Random r = new Random();
            if (r.nextInt(100) < 95) {
                GlobalPref.getInstance().markPackageInfoReportTime();
            } else {
                GlobalPref.getInstance().markPackageInfoReportTime();
            }
        }
    }

    @Override
    public void startScan() {
        // Deferred mode is tested before full scan, and full scan before single APK, so the first
        // set bit wins. With no mode bit set, no scan starts.
        ScanModeQuery q = new ScanModeFlags(flags);
        if (q.isDeferredMode()) {
            List<PackageInfo> packageList = getInstalledPackages();
            startLocalScan(packageList);
            try {
                updateScanTime(packageList);
            } catch (Exception e) {
            }
        } else if (q.isFullScanMode()) {
            startBackgroundScan();
            try {
                updateScanTime(getInstalledPackages());
            } catch (Exception e) {
            }
        } else {
            if (q.isSingleApkMode()) {
                // singleApkScan must be set before startScanThread, which reads it to choose the
                // progress maximum and whether to block.
                singleApkScan = true;
                startScanThread(collectPackages(q));
            }
        }
    }

    /**
     * A null or empty list starts nothing and sends no callbacks.
     */
    private void startLocalScan(List<PackageInfo> packages) {
        if (packages == null) {
            return;
        }
        if (packages.isEmpty() == true) {
            return;
        }
        uiCallback.onProgress(packages.size() - 1);
        asyncScanThread = new ApkScanThread(context, packages, 
                uiCallback, networkAllowed, forceRescan);
        asyncScanThread.start();
    }

    /**
     * Without network permission no background scan starts and backgroundCallback receives
     * nothing.
     */
    private void startBackgroundScan() {
        if (networkAllowed == false) {
            return;
        }
        backgroundThread = new UpdateScanThread(context, backgroundCallback,
                networkAllowed);
        backgroundThread.start();
    }

}
