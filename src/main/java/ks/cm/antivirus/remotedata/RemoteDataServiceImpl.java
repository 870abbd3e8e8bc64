/*
 * Service-side implementation of the remote data binder. It answers client calls by delegating to
 * app-wide singletons: the APK data cache held on RemoteDataServiceManager, global preferences,
 * the defend switch and rule database, cloud config and the download task manager. Rule and policy
 * methods first strip any ':' process suffix through the manager, so calls from different
 * processes of one app reach one package entry. The client's callback holder arrives through
 * setCallbackHolder and is stored on the manager, where addAdwareApp later uses it to push package
 * changes back. Package removals are checked on the main thread after a delay.
 */
package ks.cm.antivirus.remotedata;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.List;

import ks.cm.antivirus.cloudconfig.CloudConfigManager;
import ks.cm.antivirus.pkgcheck.AppInstallChecker;
import ks.cm.antivirus.defend.DefendDatabase;
import ks.cm.antivirus.defend.DefendFeatureChecker;
import ks.cm.antivirus.defend.DefendSwitch;
import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.main.MobileDubaApplication;
import ks.cm.antivirus.neweng.CloudQueryHelper;
import ks.cm.antivirus.neweng.IApkResult;
import ks.cm.antivirus.neweng.callback.ILoadExtCallBack;
import ks.cm.antivirus.scan.appupgradehole.AppDownloadInfoBean;
import ks.cm.antivirus.scan.appupgradehole.AppDownloadTaskManager;
import ks.cm.antivirus.scan.appupgradehole.AppUpgradeHoleBean;
import ks.cm.antivirus.utils.PackageUtils;

class RemoteDataServiceImpl extends RemoteDataStub {
    final RemoteDataServiceManager manager;
    /**
     * Bound to the main looper, so delayed rule checks run on the main thread whichever binder
     * thread posted them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    public IRemoteServiceListener listener = null;

    RemoteDataServiceImpl(final RemoteDataServiceManager manager) {
        super();

        this.manager = manager;
    }

    @Override
    public void setCallbackHolder(RemoteDataCallbackHolder callback) {
        // Overwrites any earlier holder; only the most recently set client callback receives
        // addAdwareApp notifications.
        manager.callback = callback;

    }

    @Override
    public List<ApkData> getApkDataList() {
        // The manager's constructor fills this field, so this branch runs only if it has been set
        // back to null.
        if (manager.apkDataCache == null) {
            manager.apkDataCache = new ApkDataCache();
        }
        return manager.apkDataCache.getApkDataList();
    }

    @Override
    public ApkData getApkData(String packageName) {
        if (manager.apkDataCache == null) {
            manager.apkDataCache = new ApkDataCache();
        }
        return manager.apkDataCache.getApkData(packageName, true);
    }

    @Override
    public void onScanStart() {
    }

    @Override
    public void onScanResult(boolean bScanSuccess, List<IApkResult> apkList, List<String> whiteList) {
    }

    @Override
    public void onScanFinish() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onBind() {
    }

    @Override
    public void onUnbind() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPackageAdded(String packageName) {

    }

    @Override
    public void onPackageRemoved(String packageName) {
        // Removal does not delete data at once; the delayed check decides whether the package is
        // really gone or was installed over.
        scheduleRuleCheck(packageName);
    }

    @Override
    public boolean isAdMonitorOn() {
        return GlobalPref.getInstance().isAdMonitorOn();
    }

    @Override
    public void setAdMonitorOn(boolean on) {
        GlobalPref.getInstance().setAdMonitorOn(on);
    }

    @Override
    public boolean isAppWhitelisted(String packageName) {
        return false;
    }

    @Override
    public boolean isAppBlocked(String packageName) {
        return false;
    }

    @Override
    public boolean hasAppRule(String pkg) {
        // Example: "com.app:remote" becomes "com.app", so every process of an app shares one rule
        // entry.
        pkg = manager.trimProcessSuffix(pkg);
        return DefendDatabase.getInstance().hasAppRule(pkg);
    }

    @Override
    public boolean isDefendEnabled() {
        return DefendSwitch.getInstance().isEnabled();
    }

    @Override
    public void setDefendDisabled(boolean disable) {
        DefendSwitch.getInstance().setDisabled(disable);
    }

    @Override
    public String getRuleValue(String processName) {
        // Both gates must pass. An empty string, not null, is returned when either the preference
        // or the feature check fails.
        if (!GlobalPref.getInstance().isAntivirusSpy()) {
            return "";
        }

        if (!DefendFeatureChecker.isFeatureEnabled()) {
            return "";
        }
        String pkg;
        pkg = manager.trimProcessSuffix(processName);
        return DefendDatabase.getInstance().getRule(pkg, "");
    }

    @Override
    public boolean saveRule(String processName, String signMd5, String rule) {
        String pkg;
        pkg = manager.trimProcessSuffix(processName);
        return DefendDatabase.getInstance().saveRule(pkg, signMd5, rule);
    }

    @Override
    public String getPolicyRuleValue(String processName) {
        // Unlike getRuleValue, only the feature check gates this lookup; the antivirus preference
        // is not consulted.
        if (!DefendFeatureChecker.isFeatureEnabled()) {
            return "";
        }
        String pkg;
        pkg = manager.trimProcessSuffix(processName);
        return DefendDatabase.getInstance().getPolicyRule(pkg, "");
    }

    @Override
    public boolean enableRule(String procName, String signMd5) {
        String pkg;
        pkg = manager.trimProcessSuffix(procName);
        // enableRule and disableRule share setEnable and differ only in the boolean they pass.
        return DefendDatabase.getInstance().setEnable(pkg, signMd5, true);
    }

    @Override
    public boolean disableRule(String procName, String signMd5) {
        String pkg;
        pkg = manager.trimProcessSuffix(procName);
        return DefendDatabase.getInstance().setEnable(pkg, signMd5, false);
    }

    @Override
    public boolean removeRule(String procName, String signMd5) {
        String pkg;
        pkg = manager.trimProcessSuffix(procName);
        return DefendDatabase.getInstance().deleteRule(pkg, signMd5);
    }

    @Override
    public boolean isRuleEnabled(String procName, String signMd5) {
        String pkg;
        pkg = manager.trimProcessSuffix(procName);
        return DefendDatabase.getInstance().isEnabled(pkg, signMd5);
    }

    @Override
    public String[] getEnabledPackages() {
        return null;
    }

    @Override
    public boolean updatePolicy(String pkgName, String signMd5, String rule) {
        String pkg;
        pkg = manager.trimProcessSuffix(pkgName);
        // A null or empty rule means the policy for signMd5 is deleted instead of saved.
        if (TextUtils.isEmpty(rule)) {
            return DefendDatabase.getInstance().deletePolicy(pkg, signMd5);
        }
        return DefendDatabase.getInstance().savePolicy(pkg, signMd5, rule);
    }


    @Override
    public boolean removePolicy(String packageName, String signMd5) {
        String pkg;
        pkg = manager.trimProcessSuffix(packageName);
        return DefendDatabase.getInstance().deletePolicy(pkg, signMd5);
    }

    @Override
    public boolean isPolicyEnabled(String packageName, String signMd5) {
        String pkg;
        pkg = manager.trimProcessSuffix(packageName);
        return DefendDatabase.getInstance().isPolicyEnabled(pkg, signMd5);
    }


    @Override
    public void queryCloud(String path, String digest, ILoadExtCallBack callback, int requestId) {
        // The caller's callback and requestId are handed on unchanged, with null passed to
        // getInstance.
        CloudQueryHelper.getInstance(null).queryCloud(path, digest, callback, requestId);
    }

    @Override
    public void disableGcmTheft() {
        GlobalPref.getInstance().setGcmTheftActiveState(false);
    }

    @Override
    public void scheduleRuleCheck(final String packageName) {
        // Waits 5000 ms so that a replace-install, which removes and re-adds the package, finds it
        // installed again and its rules survive.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!AppInstallChecker.isPackageInstalled(packageName)) {
                    AppInstallChecker.report('e', PackageUtils.getAppLabel(packageName) + " 已被卸载，删除数据 ");
                    // The database is opened with the application object only for these two
                    // deletions and is closed again before returning.
                    DefendDatabase.getInstance().open(MobileDubaApplication.getInstance());
                    DefendDatabase.getInstance().deleteAppRule(packageName);
                    DefendDatabase.getInstance().deletePolicy(packageName, "");
                    DefendDatabase.getInstance().close();
                    return;
                }
                // 覆盖安装不发删除
                AppInstallChecker.report('e', "覆盖安装了 " + PackageUtils.getAppLabel(packageName));
            }
        }, 5000);
    }

    @Override
    public void addDownloadTask(AppDownloadInfoBean downloadTaskInfo) {
        AppDownloadTaskManager.getInstance().addTask(downloadTaskInfo);
    }

    @Override
    public List<AppDownloadInfoBean> getDownloadTasks() {
        return AppDownloadTaskManager.getInstance().getValidTasks();
    }

    @Override
    public List<AppUpgradeHoleBean> getUpgradeHoles() {
        return null;
    }

    @Override
    public String getCloudValue(String section, String item, String defValue) {
        return CloudConfigManager.getInstance().getValue(section, item, defValue);
    }

    @Override
    public void setVirusUpdateCallback(IVirusUpdateCallBack callback) {

    }

    @Override
    public void addAdwareApp(String packageName) {
        ApkData data;
        // The lazy creation and the lookup run under the manager's monitor; the flag writes below
        // happen outside it, on the returned object.
        synchronized (manager) {
            if (manager.apkDataCache == null) {
                manager.apkDataCache = new ApkDataCache();
            }
            data = manager.apkDataCache.getApkData(packageName, true);
        }
        if (data == null) {
            // An unknown package ends the call with no flags set and no callback sent.
            return;
        }
        data.flag = true;
        data.adwareReported = true;
        // Tells the client's listeners, which set the adware flag on their cached result.
        RemoteDataCallbackHolder callback = manager.callback;
        // The holder is read into a local once, so a concurrent setCallbackHolder cannot swap it
        // between the null check and the call. A RemoteException from a gone client is only
        // logged.
        if (callback != null) {
            try {
                callback.onPackageChanged(packageName, true);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setListener(IRemoteServiceListener listener) {
        // Keeps a single listener; a later call replaces the earlier one, and null clears it.
        this.listener = listener;
    }

    @Override
    public void notifyListener() throws RemoteException {
        // With no listener set, the call does nothing; a RemoteException from the listener
        // propagates to the caller.
        if (listener != null) {
            listener.onEvent();
        }
    }
}
