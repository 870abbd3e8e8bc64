package ks.cm.antivirus.neweng;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import java.util.List;

import ks.cm.antivirus.common.util.PackageInfoCache;

/**
 * Constructing one is enough, because the constructor starts the background check itself.
 */
class InstalledApkChecker {
    private final Context context;
    private final ApkResultStore orm;

    InstalledApkChecker(Context context, ApkResultStore orm) {
        this.orm = orm;
        this.context = context;
        startCheck();
    }

    private void startCheck() {
        final Thread t = new InstalledApkCheckThread(this);
        t.setName("NewApkCheck:startCheck");
        t.start();
    }

    /**
     * Rescans each installed package that has no cached result, or whose file MD5 differs from the
     * cached digest. An empty digest is not treated as a change. getResult may refresh cloud data
     * for each package.
     */
    void checkInstalledApks() {
        List<PackageInfo> lpi = null;
        try {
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
            IApkResult r = orm.getResult(pi.packageName);
            if (r == null) {
                handleUninstalledApk(pi.packageName);
            }else{
                String digest = hashProvider.getFileMd5(pi.applicationInfo.publicSourceDir);
                if (!TextUtils.isEmpty(digest) && !digest.equals(r.getDigest())) {
                    handleUninstalledApk(pi.packageName);
                }
            }
        }
    }

    private void handleUninstalledApk(String packageName) {
        ApkScanFacade.getInstance().scanApk(packageName, context);
    }

}
