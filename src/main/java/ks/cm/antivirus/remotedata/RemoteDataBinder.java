/*
 * Declares the whole call set of the remote data service. RemoteDataProxy implements it for
 * clients by packing each call's arguments into a Parcel under that call's transaction code. The
 * calls fall into groups: cloud app data, ad-monitor and defend switches, per-app rules and
 * policies keyed by process or package name plus signing MD5, callback registration, lifecycle and
 * scan events, cloud config values, and download and upgrade bean lists.
 */
package ks.cm.antivirus.remotedata;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

import ks.cm.antivirus.neweng.IApkResult;
import ks.cm.antivirus.neweng.callback.ILoadExtCallBack;
import ks.cm.antivirus.scan.appupgradehole.AppDownloadInfoBean;
import ks.cm.antivirus.scan.appupgradehole.AppUpgradeHoleBean;

/**
 * The remote data interface DefendService serves. The number after each method is its
 * transaction code in RemoteDataStub and RemoteDataProxy.
 */
public interface RemoteDataBinder extends IInterface {
    /**
     * The holder crosses as a binder; through it the service calls RemoteDataCallback's codes 1
     * and 2 when a package's state changes.
     */
    void setCallbackHolder(RemoteDataCallbackHolder callback) throws RemoteException; // 1
    ApkData getApkData(String packageName) throws RemoteException; // 2
    List<ApkData> getApkDataList() throws RemoteException; // 3
    /**
     * Nothing is returned directly. The callback crosses as a binder, followed by requestId as an
     * int, so a later answer can be matched to this request.
     */
    void queryCloud(String path, String digest, ILoadExtCallBack callback, int requestId) throws RemoteException; // 4
    boolean isAdMonitorOn() throws RemoteException; // 5
    void setAdMonitorOn(boolean on) throws RemoteException; // 6
    boolean isDefendEnabled() throws RemoteException; // 7
    void setDefendDisabled(boolean disable) throws RemoteException; // 8
    boolean isAppWhitelisted(String packageName) throws RemoteException; // 9
    boolean isAppBlocked(String packageName) throws RemoteException; // 10
    boolean hasAppRule(String pkg) throws RemoteException; // 11
    String getRuleValue(String processName) throws RemoteException; // 12
    /**
     * The rule calls take a process or package name together with a signing MD5, so one name can
     * carry separate entries per signature.
     */
    boolean saveRule(String processName, String signMd5, String rule) throws RemoteException; // 13
    boolean enableRule(String procName, String signMd5) throws RemoteException; // 14
    boolean disableRule(String procName, String signMd5) throws RemoteException; // 15
    boolean removeRule(String procName, String signMd5) throws RemoteException; // 16
    boolean isRuleEnabled(String procName, String signMd5) throws RemoteException; // 17
    String[] getEnabledPackages() throws RemoteException; // 18
    String getPolicyRuleValue(String processName) throws RemoteException; // 19
    boolean updatePolicy(String pkgName, String signMd5, String rule) throws RemoteException; // 20
    boolean removePolicy(String packageName, String signMd5) throws RemoteException; // 21
    boolean isPolicyEnabled(String packageName, String signMd5) throws RemoteException; // 22
    void scheduleRuleCheck(String packageName) throws RemoteException; // 23
    /**
     * notifyListener below asks the service to call onEvent on the listener registered here.
     */
    void setListener(IRemoteServiceListener listener) throws RemoteException; // 24
    void notifyListener() throws RemoteException; // 25
    void setVirusUpdateCallback(IVirusUpdateCallBack callback) throws RemoteException; // 26
    void onCreate() throws RemoteException; // 27
    void onBind() throws RemoteException; // 28
    void onUnbind() throws RemoteException; // 29
    void onScanStart() throws RemoteException; // 30
    /**
     * The proxy sends the flag first, then apkList as a typed list and whiteList as a string list.
     */
    void onScanResult(boolean bScanSuccess, List<IApkResult> apkList, List<String> whiteList) throws RemoteException; // 31
    void onScanFinish() throws RemoteException; // 32
    void onStop() throws RemoteException; // 33
    void onPackageAdded(String packageName) throws RemoteException; // 34
    void onDestroy() throws RemoteException; // 35
    void onPackageRemoved(String packageName) throws RemoteException; // 36
    void disableGcmTheft() throws RemoteException; // 37
    /**
     * defValue travels with the call, so the fallback value is chosen on the service side.
     */
    String getCloudValue(String section, String item, String defValue) throws RemoteException; // 38
    void addDownloadTask(AppDownloadInfoBean task) throws RemoteException; // 39
    List<AppDownloadInfoBean> getDownloadTasks() throws RemoteException; // 40
    List<AppUpgradeHoleBean> getUpgradeHoles() throws RemoteException; // 41
    void addAdwareApp(String packageName) throws RemoteException; // 42
}
