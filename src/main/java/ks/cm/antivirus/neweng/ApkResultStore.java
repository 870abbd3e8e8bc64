/*
 * Keeps the in-memory table of per-package scan results, seeded from the scan database and
 * enriched with adware and privacy data pulled from the remote data service. Construction wires
 * things up in order: it registers the ApkDataListener, loads stored records, starts a background
 * check of installed apps when any were loaded, and registers a receiver that reloads high-risk
 * records. getResult and getAllResults first pull cloud data at most once per 30 seconds and then
 * copy it into each result; getCachedResult skips that step. Map reads and writes in this class
 * are taken under the static lock.
 */
package ks.cm.antivirus.neweng;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.main.MobileDubaApplication;
import ks.cm.antivirus.neweng.DataImpl.AdwareDataImpl;
import ks.cm.antivirus.neweng.DataImpl.PriDataImpl;
import ks.cm.antivirus.neweng.DataImpl.VirusDataImpl;
import ks.cm.antivirus.neweng.exploitdb.ExploitDatabase;
import ks.cm.antivirus.neweng.scandb.ScanDbManager;
import ks.cm.antivirus.neweng.scandb.ScanRecord;
import ks.cm.antivirus.privacy.rules.PrivacyRuleBuilder;
import ks.cm.antivirus.remotedata.ApkData;
import ks.cm.antivirus.remotedata.RemoteDataManager;
import ks.cm.antivirus.utils.HashUtils;
import ks.cm.antivirus.utils.LazySingleton;

public class ApkResultStore implements ApkResultRepository {
	/**
	 * Minimum gap in milliseconds between two cloud pulls in refreshCloudData.
	 */
	private static int refreshIntervalMs = 30000;
	/**
	 * Static, so it is shared across instances; it is held around the map reads and writes in this
	 * class.
	 */
	private static Object lock = new Object();
	
	private static final LazySingleton<ApkResultStore> instanceHolder = new ApkResultStoreFactory();
	
	/**
	 * Package name to result, filled by loadApkResults and putResult and also updated by
	 * ApkDataListener.
	 */
	final Map<String, ApkResultImpl> apkResults = new HashMap<String, ApkResultImpl>();
	/**
	 * Keyed by srsId; filled by restoreHighRiskRecords and cleared by LeakDbUpdateReceiver before
	 * a reload.
	 */
	public final Map<String, HighRiskInfo> highRiskInfos = new HashMap<String, HighRiskInfo>();
	
	private final Context context;
	private final RemoteDataManager remoteDataManager;
	/**
	 * Zero makes the first refreshCloudData call pull, because the elapsed time then exceeds the
	 * interval.
	 */
	private long lastCloudRefreshTime = 0;
	/**
	 * Latest cloud ApkData per package name; entries are replaced on each pull but never removed.
	 */
	private final ConcurrentHashMap<String, ApkData> cloudApkData = new ConcurrentHashMap<String, ApkData>();
	/**
	 * True once a package has had its forced cloud refresh through getResult or getAllResults.
	 * Later reads then copy only the name and category.
	 */
	private final Map<String, Boolean> checkingFlags = new HashMap<String, Boolean>();
	
	/**
	 * The context argument is not used. The single instance is always built by
	 * ApkResultStoreFactory with the application context.
	 */
	public static ApkResultRepository getInstance(Context context) {
		return instanceHolder.get();
	}
	
	ApkResultStore(Context context) {
		this.context = context;
		remoteDataManager = RemoteDataManager.getInstance();
		remoteDataManager.addListener(new ApkDataListener(this));
		// Loading runs before the checker so the checker can compare against stored results. The
		// checker starts only when at least one record was loaded.
		loadApkResults();
        if (apkResults != null && !apkResults.isEmpty()) {
            new InstalledApkChecker(context, this);
        }
        
        // This action string is the broadcast that makes LeakDbUpdateReceiver reload high-risk
        // records.
        IntentFilter intentFilter = new IntentFilter("app_leak_db_update_reload");
        context.registerReceiver(new LeakDbUpdateReceiver(this), intentFilter);
	}
	
	synchronized public void loadApkResults() {
        final List<ScanRecord> records = ScanDbManager.getInstance(this.context).getAll();
        if(records == null || records.size() == 0) {
            return;
        }

        // buildFlags also pulls cloud data when the interval has passed, so the loop below can
        // copy it into each result.
        boolean[] flags = buildFlags();
        boolean isSyncedApphole = GlobalPref.getInstance().isSyncAppHoleWhite();
        PackageManager pm = this.context.getPackageManager();
		for (ScanRecord record : records) {
			// Records without a package name are dropped.
			if (TextUtils.isEmpty(record.pkgName)) {
				continue;
			}
			
			record.unpackExtras();
			ApkResultImpl result = new ApkResultImpl();
			result.packageName = record.pkgName;
			// When path is unset, the install path comes from PackageManager. If the package is no
			// longer installed, the lookup throws and the record is skipped, so uninstalled apps
			// are not restored.
			if (result.path == null) {
                try {
					result.path = pm.getPackageInfo(result.packageName, 0).applicationInfo.publicSourceDir;
				} catch (Exception e) {
					continue;
				}
            } else {
            	result.path = record.apkPath;
            }
			result.sysVersionMinor = record.sysVersionMinor;
			result.sysVersionMajor = record.sysVersionMajor;
			result.digest = record.signMd5;
			result.label = record.appName;
			result.riskLevel = record.riskLevel;
			result.cve = record.cve;
			result.cloudVirusName = record.cloudVirusName;
			result.riskName = record.riskName;
			result.srsId = record.srsId;
			result.repairType = record.repairType;
			result.scanTime = record.cloudScanTime;
			
			result.repairFlag = record.repairFlag;
			
			result.repairUrl = record.repairUrl;
			result.url = record.url;
			result.fileModifiedTime = record.fileModifiedTime;
			
			VirusDataImpl av = new VirusDataImpl();
			av.virusName = record.virusName;
			// Stored virusType 4 marks a forced virus: forcedLevel becomes 1 and the virus level
			// is stored as 2. Any other type is copied as the level.
			if (record.virusType == 4) {
				result.forcedVirus = true;
				result.forcedLevel = 1;
				av.level = 2;
			} else {
				av.level = record.virusType;
			}
			result.virusData = av;
			
			// forceRefresh true lets any cloud entry for this package overwrite the adware flag
			// and the privacy rule.
			refreshResult(result, flags, true);

			// A result needs a recheck when it has no cloudVirusName, or when it has one but its
			// scan result is absent or not risky.
			if(TextUtils.isEmpty(result.cloudVirusName)) {
				result.needsRecheck = true;
			} else {
				if(result.getScanResult() == null || !result.getScanResult().isRisky()) {
					result.needsRecheck = true;
				}
			}
			
			result.installTime = record.installTime;
			result.versionCode = record.versionCode;

			// On the first load while the apphole whitelist is unsynced, every adware package is
			// added to it. The whitelist is then marked synced so later loads skip this step.
			if(!isSyncedApphole && result.isAdware()) {
				GlobalPref.getInstance().addScanAppHoleWhite(result.packageName);
			}
			synchronized(lock){
				apkResults.put(record.pkgName, result);
			}
		}
		if (!isSyncedApphole) {
			GlobalPref.getInstance().setSyncAppHoleWhite(true);
		}
		
		// restore HighRiskInfo
		try {
			restoreHighRiskRecords();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	void restoreHighRiskRecords() {
		// This app's own package is never added to the high-risk map.
		String excludePkgName = MobileDubaApplication.getInstance().getApplicationContext().getPackageName();
		ExploitDatabase.openDatabase();
		Map<String, HighRiskInfo> highRiskInfoMap = ExploitDatabase.loadHighRiskInfo();
        // entries are "packageName-srsId", separated by ';'
        for (String pkgName_srsID : GlobalPref.getInstance().getAppLeakAllPkgs().split(";")) {
            String[] tmps = pkgName_srsID.split("-");
            // Entries without exactly one '-' are skipped. For example, "com.a.b-123" gives name
            // com.a.b and srsId 123, while an empty preference splits into one empty entry and is
            // dropped.
            if (tmps.length != 2)
                continue;
            else {
                String apkName = tmps[0];
                if(apkName.equals(excludePkgName)){
                    continue;
                }
                String srsId = tmps[1];
                
                // Only srsIds found in the exploit database are kept, with the package name
                // written into that HighRiskInfo object.
                if (highRiskInfoMap.containsKey(srsId)) {
                    highRiskInfoMap.get(srsId).setName(apkName);
                    synchronized(lock){
                        this.highRiskInfos.put(srsId, highRiskInfoMap.get(srsId));
                    }
                }
            }
        }
	}
	
	@Override
	public ApkResultImpl getResult(String packageName) {
		ApkResultImpl r = null;
		synchronized(lock){
				
			// An empty name returns null without touching the map. A found result has cloud data
			// applied first, so this call can trigger a cloud pull.
			if (!TextUtils.isEmpty(packageName)) {
				r = this.apkResults.get(packageName);
			}
			if (r != null) {
				boolean[] flags = buildFlags();
				refreshResult(r, flags, false);
			}
			return r;
		}
	}
	
	@Override
	public void removeResult(String packageName) {
		synchronized(lock){
			apkResults.remove(packageName);
			highRiskInfos.remove(HashUtils.md5WithSalt(packageName));
		}
	}
	
	@Override
	public synchronized void putResult(String packageName, ApkResultImpl result) {
		synchronized(lock){
			apkResults.put(packageName, result);
		}
	}

	@Override
	public synchronized List<IApkResult> getAllResults() {
		boolean[] flags = buildFlags();
		List<IApkResult> l = new ArrayList<IApkResult>();
		synchronized(lock){
			// Each stored result is refreshed in place and the same objects are returned, so
			// callers share live state with the store.
			for (ApkResultImpl r : this.apkResults.values()) {
				refreshResult(r, flags, false);
				l.add(r);
			}
			return l;
		}
	}

	/**
	 * Slot 0 reports whether a cloud pull stored new data; slot 1 is always false.
	 */
	private boolean[] buildFlags() {
		boolean[] flags = new boolean[2];
		flags[0] = refreshCloudData();
		flags[1] = false;
		return flags;
	}
	
	public boolean refreshCloudData() {
		boolean updated = false;

		// refresh cloud data when
		// 1. this is firt time to refresh cloud data, or
		// 2. last refresh expired
		if (System.currentTimeMillis() - lastCloudRefreshTime > refreshIntervalMs) {
			List<ApkData> apkDataList = null;
			// Any failure of the remote call is swallowed, leaving apkDataList null so updated
			// stays false.
			try {
				// When disconnected, nothing is pulled and the timestamp stays put, so the next
				// call tries again at once.
				if (remoteDataManager.isConnected()) {
					apkDataList = remoteDataManager.getRemoteDataBinder().getApkDataList();
					lastCloudRefreshTime = System.currentTimeMillis();
				}
			} catch (RemoteException e) {
			} catch (Throwable e) {
			}

			// updated is true only when a non-empty list came back. For example, a list of three
			// with one unnamed entry stores two and returns true.
			if (apkDataList != null && apkDataList.size() > 0) {
				for (ApkData apkData : apkDataList) {
					if(TextUtils.isEmpty(apkData.packageName)){
						continue;
					}
					cloudApkData.put(apkData.packageName, apkData);
				}
				updated = true;
			}
		}

		return updated;
	}
	
	private void refreshResult(ApkResultImpl result, boolean[] flags, boolean forceRefresh) {
		// A non-forced refresh is upgraded to forced when the package has no marker or its marker
		// is false; the marker is set at the same time.
		if(!forceRefresh) {
			final Boolean refreshing = checkingFlags.get(result.packageName);
			if(refreshing == null || !refreshing) {
				checkingFlags.put(result.packageName, true);
				forceRefresh = true;
			}
		}
		boolean changed = fillCloudData(result, forceRefresh);
		// fillCloudData returns false only when no cloud data is held at all. The marker is then
		// reset, so a later call forces again once data arrives.
		if(!changed) {
			final Boolean refreshing = checkingFlags.get(result.packageName);
			if(refreshing != null && refreshing) {
				checkingFlags.put(result.packageName, false);
			}
		}
	}
	
	private boolean fillCloudData(ApkResultImpl result, boolean forceRefresh) {
		boolean updated = false;
		// Missing adware and privacy holders are created even without cloud data, so results leave
		// here with both set.
		if (result.adwareData == null) {
			result.adwareData = new AdwareDataImpl();
		}
		if (result.privacyData == null) {
			PriDataImpl priDataImpl = new PriDataImpl();
			priDataImpl.rule.packageName = result.packageName;
			priDataImpl.rule.digest = result.digest;
			result.privacyData = priDataImpl;
		}
		// updated is true whenever any cloud data exists, even if this package has no entry in it.
		if (cloudApkData != null && cloudApkData.size() != 0) {
			final ApkData apkData = cloudApkData.get(result.packageName);
			if (apkData != null) {
				result.adwareData.name = apkData.name;
				result.adwareData.category = apkData.category;
				// Name and category are always copied. The flag, and the privacy rule built from
				// the cloud permissions, replace local values only on a forced refresh.
				if (forceRefresh) {
					result.adwareData.flag = apkData.flag;

					PrivacyRuleBuilder privacyRuleBuilder = new PrivacyRuleBuilder(MobileDubaApplication.getInstance());
					result.privacyData.rule = privacyRuleBuilder.buildRule(apkData.permissions, result.packageName);
					result.privacyData.permissions = apkData.permissions;
				}
			}
			updated = true;
		}
		return updated;
	}

	@Override
	public ApkResultImpl getCachedResult(String packageName) {
		// Returns the stored object without touching cloud data, or null for an empty name or an
		// unknown package.
		synchronized(lock){
			if(apkResults != null && !TextUtils.isEmpty(packageName)){
				return apkResults.get(packageName);
			}
			return null;
		}
	}
}
