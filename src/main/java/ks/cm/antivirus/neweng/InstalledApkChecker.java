/*
 * Checks installed packages against stored scan results on a background thread that the
 * constructor starts. ApkScanFacade is asked to scan any package that has no result or whose APK
 * digest differs from the stored one.
 */
package ks.cm.antivirus.neweng;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import java.util.List;

import ks.cm.antivirus.common.util.PackageInfoCache;

class InstalledApkChecker {
    private final Context context;
    private final ApkResultStore resultStore;

    InstalledApkChecker(Context context, ApkResultStore resultStore) {
        this.resultStore = resultStore;
        this.context = context;
        startCheck();
    }

    private void startCheck() {
        final Thread t = new InstalledApkCheckThread(this);
        t.setName("NewApkCheck:startCheck");
        t.start();
    }

    void checkInstalledApks() {
        List<PackageInfo> lpi = null;
        try {
            // Any failure while listing packages ends the check silently.
            lpi = PackageInfoCache.getInstance().getInstalledPackages(context, 0);
        } catch (Throwable e1) {
            return;
        }

        if (lpi == null || lpi.size() <= 0) {
            return;
        }
        FileMd5Provider hashProvider = ApkHashProvider.getInstance(context);
        for (PackageInfo pi : lpi) {
            if (pi == null || pi.applicationInfo == null)
                continue;
            // getResult also applies cloud data to the result, so this loop can trigger a cloud
            // pull.
            IApkResult r = resultStore.getResult(pi.packageName);
            if (r == null) {
                rescanApk(pi.packageName);
            }else{
                String digest = hashProvider.getFileMd5(pi.applicationInfo.publicSourceDir);
                // An empty digest is not treated as a change, so an APK that cannot be hashed is
                // not rescanned.
                if (!TextUtils.isEmpty(digest) && !digest.equals(r.getDigest())) {
                    rescanApk(pi.packageName);
                }
            }
        }
    }

    private void rescanApk(String packageName) {
        ApkScanFacade.getInstance().scanApk(packageName, context);
    }

}
