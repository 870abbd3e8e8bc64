/*
 * Looks up package details through PackageManager: a display label for a package or process name,
 * falling back to the name itself, and an install timestamp that is 0 when unknown.
 */
package ks.cm.antivirus.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;

import ks.cm.antivirus.main.MobileDubaApplication;

public class PackageUtils {
    public static String getAppLabel(String packageName) {
        try {
            String pkgName = packageName;

            Context context = MobileDubaApplication.getInstance().getApplicationContext();
            PackageManager pm = context.getPackageManager();

            // A colon suffix marks a process name, so "com.example:remote" is cut to "com.example"
            // before the lookup.
            int pos = packageName.indexOf(":");
            if (pos != -1) {
                pkgName = packageName.substring(0, pos);
            }

            try {
                String name = pm.getApplicationLabel(pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA)).toString();
                if (!TextUtils.isEmpty(name)) {
                    return name;
                }
            } catch (Exception e) {
            }

            return pkgName;
        } catch (Exception e) {
            // This is reached for a null name, where indexOf throws, so null is returned.
            return packageName;
        }
    }

    public static long getInstallTime(Context context, String pkgName) {
        long lastTimeStamp = 0;
        if (null == context || null == pkgName) {
            return lastTimeStamp;
        }
        try {
            // firstInstallTime needs API 9 or later, so on API 8 and below the source APK's
            // last-modified time is used instead; both are epoch milliseconds.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);

                lastTimeStamp = packageInfo.firstInstallTime;
            } else {
                String dir = context.getPackageManager().getApplicationInfo(pkgName, 0).sourceDir;
                File apkFile = new File(dir);
                lastTimeStamp = apkFile.lastModified();
            }
        } catch (NameNotFoundException e) {
            // ignore
        } catch (Exception e) {
            // ignore
        }
        // The result stays 0 for a null argument, an unknown package or any lookup error.
        return lastTimeStamp;
    }
}
