/*
 * Runs one scan at a time with a fresh AppScanEngine and reports its end to a ScheduleCallback.
 * tryStart claims the slot, which sets the running flag, the callback and the type. It then builds
 * the engine and calls the listener's onPrepare and onStart, which hands the listener to the
 * engine and starts it. The engine then drives the listener. onScanFinished reports result 0 and
 * onInterrupted reports 3; both free the slot first. For type 1 the listener counts flagged
 * non-system APKs and non-whitelisted high-risk events, and at the end gathers network error
 * types, weak settings and browser-history counts.
 */
package ks.cm.antivirus.defend.schedule;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.drarivik.browser.history.BrowserHistoryCounter;
import com.drarivik.browser.history.BrowserType;
import com.drarivik.browser.history.HistoryCounter;
import com.drarivik.browser.history.NotifyConfig;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import ks.cm.antivirus.cloudconfig.CloudConfig;
import ks.cm.antivirus.common.util.BrowserHelper;
import ks.cm.antivirus.common.util.MiuiUtils;
import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.main.MobileDubaApplication;
import ks.cm.antivirus.netcheck.NetworkStatusChecker;
import ks.cm.antivirus.neweng.ApkResultImpl;
import ks.cm.antivirus.neweng.DataInterface;
import ks.cm.antivirus.neweng.HighRiskInfo;
import ks.cm.antivirus.neweng.IApkResult;
import ks.cm.antivirus.neweng.engine.AppScanEngine;
import ks.cm.antivirus.neweng.engine.IScanEngine;
import ks.cm.antivirus.scan.packages.SystemPackageHelper;
import ks.cm.antivirus.scanevent.ScanListener;
import ks.cm.antivirus.scanevent.ScanListenerAdapter;

/**
 * 处理定时任务的扫描工作
 *
 */
class ScheduledScanWorker {
    private static final String TAG = ScheduledScanWorker.class.getSimpleName();

    /**
     * Guarded by this object's lock through claimScanSlot and releaseScanSlot; true from a claim
     * until the scan finishes or is interrupted.
     */
    private boolean running = false;
    /**
     * scanType and callback are set by claimScanSlot before the engine starts, and the listener
     * reads them in every callback.
     */
    byte scanType = 0;
    ScheduleCallback callback = null;
    IScanEngine scanEngine = null;

    /**
     * One listener instance serves every scan, so its counters and sets carry over between scans
     * unless reset.
     */
    final ScanListener scanListener = new ScanListenerAdapter() {
        private int virusCount = 0;
        private int securityEventCount = 0;
        private int errorTypeCount;

        private HashSet<String> homeSet = new HashSet<String>();
        private HashSet<String> systemSet = new HashSet<String>();
        private HashSet<String> whiteNameSet = new HashSet<String>();

        @Override
        public void onScanFile(String path) {
        }

        @Override
        public void onScanStart(int total) {
            // Types other than 1 only report the state change; counters stay untouched and the
            // start time is not recorded.
            if (!isPrivacyScan()) {
                if (null != callback) {
                    callback.onStateChanged(scanType);
                }
                return;
            }
            virusCount = 0;
            errorTypeCount = 0;
            securityEventCount = 0;
            // homeSet keeps its previous contents when the helper returns null, while systemSet
            // takes whatever the helper returns.
            HashSet<String> homeset = SystemPackageHelper.getHomePackageNames(MobileDubaApplication.getInstance());
            if (null != homeset) {
                homeSet = homeset;
            }
            HashSet<String> systemApps = SystemPackageHelper.getSystemPackageNames(MobileDubaApplication.getInstance());
            systemSet = systemApps;

            if (null != callback) {
                callback.onStateChanged(scanType);
                // The start time is recorded only when a callback is present.
                recordScanTime();
            }
        }

        @Override
        public void onReset() {
            virusCount = 0;
            errorTypeCount = 0;
            securityEventCount = 0;
        }

        @Override
        public void onStart() {
            // Called from tryStart on the calling thread; an exception here is printed and not
            // rethrown, so tryStart still returns 0.
            try {
                scanEngine.setCallback(ScheduledScanWorker.this.scanListener);
                scanEngine.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onInterrupted() {
            // The slot is freed before result 3 is reported, which ScheduledScanManager turns into
            // a deferral for type 1.
            releaseScanSlot();
            if (null != callback) {
                callback.onResult(scanType, 3);
            }
        }

        private boolean isPrivacyScan() {
            return 1 == scanType;
        }

        private int getErrorTypeCount() {
            NetworkStatusChecker checker = new NetworkStatusChecker();
            int count = checker.countErrorTypes();
            return count;
        }

        // Any exception from the history lookup yields false.
        private boolean hasBrowserHistory(Context context) {
            boolean result = false;
            try {
                HistoryCounter prHistoryCounter = BrowserHistoryCounter.getInstance(context);
                BrowserType prBrowserType = BrowserType.fromPackages(BrowserHelper.getInstalledBrowsers());
                result = prHistoryCounter.hasHistory(prBrowserType);
            } catch (Exception e) {
            }
            return result;
        }

        // Returns 0 unless the browser is in the cloud-configured set and notifications are
        // enabled; an exception also yields 0.
        private int countBrowserHistory(BrowserType type, Context context) {
            int count = 0;
            if (isPrivacyBrowser(type.getPackageName())) {
                try {
                    if (NotifyConfig.isNotifyEnabled()) {
                        HistoryCounter prHistoryCounter = BrowserHistoryCounter.getInstance(context);
                        count = prHistoryCounter.countHistory(type);
                    }
                } catch (Exception e) {
                }
            }
            return count;
        }

        private boolean isPrivacyBrowser(String browserPackage) {
            // The configured name defaults to the package name of BrowserType.All and is resolved
            // with BrowserType.valueOf; a null type means no browser matches.
            String browser = CloudConfig.getString("scan_config",
                "schedule_privacy_browser", BrowserType.All.getPackageName());
            BrowserType type = BrowserType.valueOf(browser);
            if (null == type) {
                return false;
            }
            List<String> list = type.getPackagesForQuery();
            return list.contains(browserPackage);
        }

        @Override
        public void onPrepare() {
            String scanWhite = GlobalPref.getInstance().getScanAppHoleWhite();
            // The stored whitelist is split on ";": "a;b" gives {a, b}. An empty string gives a
            // set holding one empty name.
            List<String> list = Arrays.asList(scanWhite.split(";"));
            whiteNameSet = new HashSet<String>(list);
        }

        @Override
        public void onApkScanned(IApkResult apk) {
            if (!isPrivacyScan()) {
                return;
            }
            // An APK counts only if it and its virus data exist, it has a virus name or is flagged
            // privacy, it is not adware, and isNonSystemApk accepts it.
            do {
                if (null == apk) {
                    break;
                }
                DataInterface.IVirusData data = apk.getVirusData();
                if (null == data) {
                    break;
                }
                if (TextUtils.isEmpty(data.getVirusName()) && !apk.isPrivacy()) {
                    break;
                }
                if (apk.isAdware()) {
                    break;
                }
                if (!isNonSystemApk(apk)) {
                    break;
                }
                virusCount++;
            } while (false);
        }

        private boolean isNonSystemApk(IApkResult apk) {
            // && binds tighter than ||: a package outside the system set counts, or else one that
            // passes all the ICS-and-later checks.
            String packageName = ((ApkResultImpl) apk).packageName;
            return !systemSet.contains(packageName)
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                    && !homeSet.contains(packageName)
                    && !SystemPackageHelper.isPlatformSigned(
                        MobileDubaApplication.getInstance(), packageName);
        }

        @Override
        public void onHighRiskFound(HighRiskInfo securityEvent) {
            // Counted for every scan type, since this callback has no type check; names from the
            // onPrepare whitelist are skipped.
            do {
                if (whiteNameSet.contains(securityEvent.getName())) {
                    break;
                }
                securityEventCount++;
            } while (false);
        }

        @Override
        public void onScanFinished() {
            // Sets are cleared and the slot freed before any result is reported, so a new scan can
            // be claimed from inside the callback.
            homeSet.clear();
            systemSet.clear();
            releaseScanSlot();
            if (!isPrivacyScan()) {
                if (null != callback) {
                    callback.onResult(scanType, 0);
                }
                return;
            }
            Context context = MobileDubaApplication.getInstance().getApplicationContext();
            int browserCount = 0;
            int filterCount = 0;
            int minCount = 4;
            boolean hasWeak = false;

            errorTypeCount = getErrorTypeCount();
            // The switch defaults to on and the period to 3 days: a last privacy run 2 days ago
            // skips browser counting and keeps minCount at 4.
            if (CloudConfig.getBoolean("scan_config",
                    "schedule_privacy_switch", true)) {
                long period = CloudConfig.getInt("scan_config",
                        "schedule_privacy_period", 3) * DateUtils.DAY_IN_MILLIS;
                if (System.currentTimeMillis() - GlobalPref.getInstance().getLastPrivacyScheduleScanTime() > period) {
                    // The timestamp is written before counting, so counting runs at most once per
                    // period even if it then fails.
                    GlobalPref.getInstance().setLastPrivacyScheduleScanTime(System.currentTimeMillis());
                    BrowserHelper.initBrowsers(context);
                    BrowserType browserType = BrowserType.fromPackages(BrowserHelper.getInstalledBrowsers());
                    if (browserType.matchesChrome()) {
                        browserCount += countBrowserHistory(BrowserType.Chrome, context);
                    }
                    if (browserType.matchesAndroidBrowser()) {
                        browserCount += countBrowserHistory(BrowserType.AndroidBrowser, context);
                    }

                    minCount = CloudConfig.getInt("scan_config",
                            "schedule_privacy_lowerbound", 4);
                }
            }
            browserCount += filterCount;

            if (NotifyConfig.isNotifyBlocked()) {
                hasWeak = hasBrowserHistory(context);
            }
            // Each of the four checks adds 1: a MIUI flag plus safe browsing off gives 2.
            int weakCount = 0;
            if (MiuiUtils.hasMiuiAppFlag()) {
                weakCount++;
            }
            if (!GlobalPref.getInstance().isIntlProtectionAnyTime()) {
                weakCount++;
            }
            if (!GlobalPref.getInstance().isIntlSafeBrowsing()) {
                weakCount++;
            }
            if (!GlobalPref.getInstance().isUpdateAutoCheck()) {
                weakCount++;
            }
            if (0 == virusCount && 0 == errorTypeCount && 0 == weakCount
                && 0 == securityEventCount
                && !hasWeak && browserCount >= minCount) {

            }
            // Type 1 also reports 0, whatever the counts above.
            if (null != callback) {
                callback.onResult(scanType, 0);
            }
        }
    };

    /**
     * Returns claimScanSlot's code; only a 0 builds a new engine and starts it.
     */
    int tryStart(byte type, ScheduleCallback scheduleCallback) {
        int ret = 0;
        do {
            ret = claimScanSlot(type, scheduleCallback);
            if (0 == ret) {
                scanEngine = new AppScanEngine(MobileDubaApplication.getInstance());
                scanListener.onPrepare();
                scanListener.onStart();
            }
        } while (false);
        return ret;
    }

    final void recordScanTime() {
        // Stores the scan start time in GlobalPref.
        GlobalPref.getInstance().setIntlLastScanStartTime(System.currentTimeMillis());
        android.os.Debug.MemoryInfo mem = new android.os.Debug.MemoryInfo();
        android.os.Debug.getMemoryInfo(mem);
    }

    /**
     * Shares the lock with claimScanSlot, so a release and a claim cannot interleave.
     */
    private synchronized void releaseScanSlot() {
        running = false;
    }

    // 返回 0: 已开始, 1: 无法获取Context, 2: 正在扫描
    private synchronized int claimScanSlot(byte type, ScheduleCallback scheduleCallback) {
        int ret = 0;
        do {
            // A second request during a scan gets 2 and leaves the first scan's type and callback
            // in place.
            if (running) {
                ret = 2;
                break;
            }
            Context context = MobileDubaApplication.getInstance().getApplicationContext();
            if (null == context) {
                ret = 1;
                break;
            }

            running = true;
            callback = scheduleCallback;
            scanType = type;
        } while (false);
        return ret;
    }

}
