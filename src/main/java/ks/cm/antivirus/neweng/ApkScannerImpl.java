/*
 * Scans installed packages by combining stored results, a cloud scan and a local engine scan.
 * scanPackage builds or reuses the cached ApkResultImpl in the shared repository and decides
 * whether it still needs a cloud query. When it does not, applyVirusInfo may run the local engine
 * and store a virus name and level. scanApks runs a CloudScanThread over a batch and polls it
 * against a timeout, while ScanResultCallback writes each cloud verdict back into the repository
 * entry. With the inspire switch on, packages still judged risky get a second cloud pass whose
 * item results go to NoopScanCallback.
 */
package ks.cm.antivirus.neweng;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.jaldano.sdk.AvlDatabaseLoader;
import ks.cm.antivirus.common.util.DeviceInfo;
import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.neweng.DataImpl.AdwareDataImpl;
import ks.cm.antivirus.neweng.DataImpl.VirusDataImpl;
import ks.cm.antivirus.neweng.DataInterface.IVirusData;
import ks.cm.antivirus.neweng.cloud.CloudFile;
import ks.cm.antivirus.neweng.cloud.CloudScanThread;
import ks.cm.antivirus.neweng.cloud.ScanBatchCallback;
import ks.cm.antivirus.neweng.cloud.ScanInfo;
import ks.cm.antivirus.neweng.cloud.ScanItem;
import ks.cm.antivirus.utils.PackageUtils;

class ApkScannerImpl implements ApkScanner {
    final ApkResultRepository resultRepository;
	private final FileMd5Provider hashProvider;
	private final Context context;
    private final PackageManager packageManager;
    /**
     * Padded device id passed to every CloudScanThread.
     */
    private final String engineKey;
    private final PackageManager packageManagerCopy;
    
    /**
     * False keeps results off the cloud path, so scanPackage runs applyVirusInfo directly.
     */
    private boolean useCloudScan = true;
    /**
     * When true, needsVirusRecheck is always false, so applyVirusInfo never runs the engine.
     */
    private boolean forceRescan = false;
    /**
     * Loaded by scanWithEngine on the first engine scan.
     */
    private AvlDatabaseLoader antivEngine;
    
    ApkScannerImpl(Context context, boolean useCloudScan) {
    	this.context = context;
    	this.packageManager = context.getPackageManager();
        this.useCloudScan = useCloudScan;
        this.packageManagerCopy = context.getPackageManager();
        this.hashProvider = ApkHashProvider.getInstance(context);
        this.resultRepository = ApkResultStore.getInstance(context);
        this.engineKey = DeviceInfo.getPaddedDeviceId(context);
    }

    ApkScannerImpl(Context context, boolean useCloudScan, boolean forceRescan) {
    	this.context = context;
    	this.packageManager = context.getPackageManager();
        this.useCloudScan = useCloudScan;
        this.packageManagerCopy = context.getPackageManager();
        this.hashProvider = ApkHashProvider.getInstance(context);
        this.resultRepository = ApkResultStore.getInstance(context);
        this.engineKey = DeviceInfo.getPaddedDeviceId(context);
        this.forceRescan = forceRescan;
    }
    
    public List<ScanItem> scanApks(int taskType, List<CloudFile> cloudFiles, long timeout, ScanBatchCallback callback) {
        ScanInfo info = new ScanInfo();

        // For task type 2, once the install-scan virus count reaches 3 the scan is tagged with
        // source "1".
        if (taskType == 2) {
            if (GlobalPref.getInstance().getInstallScanVirusCount() >= 3) {
                info.source = "1";
            }
        }
        
        CloudScanThread task = null;
        // With the inspire switch on, the start time is recorded and the thread is built with an
        // extra argument 1; the second pass below uses 2.
        if (GlobalPref.getInstance().isIntlInspireSwitchNonSdcard()) {
            info.startTime = System.currentTimeMillis();
            task = new CloudScanThread(cloudFiles, new ScanResultCallback (this, callback), engineKey, 1, info);
        } else {
            task = new CloudScanThread(cloudFiles, new ScanResultCallback(this, callback), engineKey, info);
        }

        // elapsedTime counts only 200 ms join slices, not wall time. A timeout of 0 waits until
        // the thread ends, and a timeout of 1000 allows five slices before cancel(true). A
        // negative timeout skips waiting and cancels nothing.
        int elapsedTime = 0;
        task.start();
        while (true) {
            try {
                if (!(elapsedTime >= timeout && timeout != 0)) {
                    task.join(200);
                    if (task.isAlive()) {
                        elapsedTime += 200;
                        continue;
                    }
                }
                if (elapsedTime >= timeout && timeout > 0) {
                    // canceled
                    task.cancel(true);
                } 
            } catch (InterruptedException e) {
                // An interrupt cancels with false and stops waiting; results gathered so far are
                // still read below.
                task.cancel(false);
                break;
            }
            break;
        }
        
        // Results are read whether the thread finished, was cancelled or was interrupted.
        List<ScanItem> itemList = task.getResults();

        if (GlobalPref.getInstance().isIntlInspireSwitchNonSdcard()) {
            final List<CloudFile> reScanList = new ArrayList<CloudFile>();
            // Each risky item is matched to its CloudFile by package name, and the first match is
            // taken.
            for (ScanItem item : itemList){
                if(isRiskyResult(item)){
                    for(int i=0;i<cloudFiles.size();i++){
                        if(cloudFiles.get(i).getPackageName().equals(item.getPackageName())){
                            reScanList.add(cloudFiles.get(i));
                            break;
                        }
                    }
                }
            }
            if (!reScanList.isEmpty()) {
                // The returned itemList comes from the first pass only, because this pass's
                // callback discards its item results.
                CloudScanThread task2 = new CloudScanThread(reScanList, new NoopScanCallback(this), engineKey, 2, info);
                task2.start();
    
                // the second pass keeps counting against the same timeout
                while (true) {
                    try {
                        if (!(elapsedTime >= timeout && timeout != 0)) {
                            task2.join(200);
                            if (task2.isAlive()) {
                                elapsedTime += 200;
                                continue;
                            }
                        }
                        if (elapsedTime >= timeout && timeout > 0) {
                            // canceled
                            task2.cancel(true);
                        } 
                    } catch (InterruptedException e) {
                        task2.cancel(false);
                    }
                    break;
                }

            }
        }
        return itemList;
    }

    /* (non-Javadoc)
     * @see ks.cm.antivirus.neweng.ApkScanner#scanPackage(android.content.pm.PackageInfo)
     */
    @Override
    public ApkResultImpl scanPackage(PackageInfo pi) {
        ApkResultImpl result = null;
        // Returns null for a missing package or missing application info.
        if (pi == null || pi.applicationInfo == null) {
        	return result;
        }
        final String packageName = pi.packageName;
        result = resultRepository.getCachedResult(packageName);
        // With the inspire switch on, every package is treated as stale and rebuilt. Otherwise a
        // cached result is rebuilt only when the APK file is newer than its recorded modification
        // time.
        boolean pretendStale = GlobalPref.getInstance().isIntlInspireSwitchNonSdcard() || (result != null
                && result.fileModifiedTime < getFileModifiedTime(pi.applicationInfo.publicSourceDir));
        if (result == null || pretendStale) {
            // not scanned before, or the apk has to be scanned again
            result = new ApkResultImpl();
            result.adwareData = new AdwareDataImpl();
            result.newEntry = true;
            result.needSaveRecord = true;
            final String installPath = pi.applicationInfo.publicSourceDir;
            // An empty digest rules out a cloud query, so the local check runs instead.
            final String md5 = hashProvider.getFileMd5(installPath);
            result.fileModifiedTime = getFileModifiedTime(pi.applicationInfo.publicSourceDir);

            final boolean shouldCloudScan;

            if (TextUtils.isEmpty(md5)) {
                shouldCloudScan = false;
            } else {
                result.digest = md5;
                shouldCloudScan = true;
            }

            if (shouldCloudScan && useCloudScan) {
                result.pendingCloudQuery = true;
            } else {
                result.pendingCloudQuery = false;
            }
            result.path = installPath;
            result.packageName = packageName;
            try {
                // A failing or empty label falls back to the package name.
                result.label = pi.applicationInfo.loadLabel(packageManagerCopy).toString();
            } catch (Exception e) {
                result.label = result.packageName;
            }
            if (TextUtils.isEmpty(result.label)) {
                result.label = result.packageName;
            }

            // Only results not waiting on the cloud are checked locally now; pending ones are left
            // for the cloud scan.
            if(!result.pendingCloudQuery){
            	applyVirusInfo(result);
            }
            
            result.installTime = PackageUtils.getInstallTime(context, packageName);
            result.versionCode = pi.versionCode;

            // The new result replaces any stale entry in the shared repository.
            resultRepository.putResult(packageName, result);
        } else {
            // this is a previously scanned apk
            result.newEntry = false;
            // A cached result goes back to the cloud only with a digest, cloud scanning on, and a
            // last scanTime at least 43,200,000 ms old. Otherwise it gets the local check.
            final long now = System.currentTimeMillis();

            // allow cloud access each 12 hours
            if (!TextUtils.isEmpty(result.digest) && (now - result.scanTime >= 12l * 3600l * 1000l) && useCloudScan) {
                result.pendingCloudQuery = true;
            } else {
                result.pendingCloudQuery = false;
                applyVirusInfo(result);
            }
        }

        return result;
    }
    
    void applyVirusInfo(final ApkResultImpl result) {
        if (result != null) {
            // The pending flag is cleared first, so a result passed here is no longer waiting on
            // the cloud.
            result.pendingCloudQuery = false;

            // A result without virus data starts with an empty name at level 2.
            if (result.virusData == null) {
                result.virusData = new VirusDataImpl();
                result.virusData.virusName = "";
                result.virusData.level = 2;
            }

            if (needsVirusRecheck(result)) {
                String virusName = "";
                int virusLevel = 0;

                // needsVirusRecheck already requires a non-empty digest, so only apps under /system
                // skip this branch.
                if (!TextUtils.isEmpty(result.digest) && !result.path.startsWith("/system")) { // System
                                                                                            // app
                                                                                            // -
                                                                                            // no
                                                                                            // scan
                    result.cloudRequested = true;
                    virusName = scanWithEngine(result.path);
                    virusName = filterVirusName(result, virusName);
                }

                // A surviving engine name marks the result scanned at level 0. Otherwise the level
                // is 2, and the stored name may be empty or null.
                if (!TextUtils.isEmpty(virusName)) {
                    result.scanned = true;
                } else {
                    virusLevel = 2;
                }

                if (result.virusData == null) {
                    result.virusData = new VirusDataImpl();
                }
                result.virusData.virusName = virusName;
                result.virusData.level = virusLevel;
                result.needSaveRecord = true;
            }
        }
    }

    /**
     * True only when forceRescan is off, path and digest are set and isCloudChecked is false. In
     * addition, either the last scan is at least 72 hours old, or the inspire switch is on and a
     * forced or level-2 result was not installed by com.android.vending and is not under /system.
     */
    private boolean needsVirusRecheck(final ApkResultImpl result) {
        return !forceRescan
                && result != null
                && result.path != null
                && !TextUtils.isEmpty(result.digest)
                && !result.isCloudChecked()
                && (System.currentTimeMillis() - result.scanTime >= 72l * 3600l * 1000l
                        || (GlobalPref.getInstance().isIntlInspireSwitchNonSdcard() && (result.forcedVirus || result.virusData.level == 2)
                            && !"com.android.vending".equals(packageManager.getInstallerPackageName(result.packageName))
                            && !result.path.startsWith("/system")
                 ));
    }

    boolean isUninstalled(final ApkResultImpl result) {
        boolean uninstalled = false;
        try {
            packageManagerCopy.getPackageInfo(result.packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package has its result removed from the repository as a side effect of
            // this check.
            resultRepository.removeResult(result.packageName);
            uninstalled = true;
        }
        return uninstalled;
    }
    
    private boolean isRiskyResult(ScanItem item){
        boolean risky = false;
        // Risky means the package still has a cached result, is installed, and its level is not 0,
        // 1 or 3; missing virus data counts as risky. For example, level 2 is risky and level 1 is
        // not.
        ApkResultImpl r = resultRepository.getCachedResult(item.getPackageName());
        if (r != null && !isUninstalled(r)){
            IVirusData iVirusData = r.getVirusData();
            if(iVirusData != null && (iVirusData.getLevel() == 3 || iVirusData.getLevel() == 1 || iVirusData.getLevel() == 0)){
                risky = false;
            }else{
                risky = true;
            }
        }
        return risky;
    }

	private String filterVirusName(final ApkResultImpl result, String virusName) {
		// Empty names become null. Names starting with notvir in any case also become null unless
		// forcedVirus is set; for example, NotVir.X survives only for a forced virus.
		if (TextUtils.isEmpty(virusName)) {
			virusName = null;
		} else if (virusName.toLowerCase().startsWith("notvir")) {
			if (!result.forcedVirus) {
				virusName = null;
			}
		}
		return virusName;
	}
    
    private String scanWithEngine(String packagePath) {
        // The engine is fetched once and reused, and the inspire switch is passed to every scan.
        if (antivEngine == null) {
        	antivEngine = AvlDatabaseLoader.getInstance(context);
        }
        return antivEngine.scan(packagePath, GlobalPref.getInstance().isIntlInspireSwitchNonSdcard());
    }

    private long getFileModifiedTime(String path) {
        // Returns 0 for an empty path or a missing file, so such a file does not make a cached
        // result with a non-negative time look stale.
        if (TextUtils.isEmpty(path))
            return 0;
        File f = new File(path);
        if (f.exists()) {
            return f.lastModified();
        }
        return 0;
    }
    
}
