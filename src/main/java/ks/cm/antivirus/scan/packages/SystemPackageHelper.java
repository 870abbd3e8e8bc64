/*
 * Static queries over the package manager: names of installed system apps, whether a package
 * shares the platform signature, and names of apps offering a home screen. Each swallows
 * exceptions, but they fail differently: getSystemPackageNames returns a possibly empty set,
 * isPlatformSigned returns false, and getHomePackageNames can return null.
 */
package ks.cm.antivirus.scan.packages;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.List;

import ks.cm.antivirus.common.util.PackageInfoCache;

/**
 * 取得系统应用的包名
 */
public class SystemPackageHelper {

    private static final String TAG = SystemPackageHelper.class.getSimpleName();

    /**
     * 获取已经安装过的系统程序的包名 不包括用户安装的
     * 
     * @return HashSet包名集合
     */
    static public HashSet<String> getSystemPackageNames(Context context) {
        HashSet<String> ret = new HashSet<String>();
        try {
            if (context.getPackageManager() != null) {
                // Reads the installed list through PackageInfoCache with flags 0, so only basic
                // package data is needed.
                List<PackageInfo> installedPackages = PackageInfoCache.getInstance().getInstalledPackages(context, 0);
                if (installedPackages != null && !installedPackages.isEmpty()) {
                    for (PackageInfo installedPack : installedPackages) {
                        // Apps carrying FLAG_SYSTEM are kept, so user-installed apps are left out
                        // of the set.
                        if ((installedPack.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                            ret.add(installedPack.packageName);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // 有些应用或系统会抛异常 忽略之
        }

        return ret;
    }

    /**
     * 判断是否由系统签名的应用, 已停用的应用也返回 true
     */
    static public boolean isPlatformSigned(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                // Any lookup failure, such as an unknown package name, lands in the catch and
                // gives false.
                PackageInfo siPackage = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                PackageInfo siAndroid = pm.getPackageInfo("android", PackageManager.GET_SIGNATURES);
                if (siPackage != null && siPackage.signatures != null && siPackage.signatures.length > 0
                        && siAndroid != null && siAndroid.signatures != null && siAndroid.signatures.length > 0) {
                    // Only the first signature of each package is compared; a mismatch still
                    // returns true when the app is disabled.
                    if (!siAndroid.signatures[0].equals(siPackage.signatures[0])) {
                        if (siPackage.applicationInfo.enabled) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

	/**
	 * 获取Home程序所在的包名
	 * 
	 * @return HashSet Home包名集合
	 */
	public static HashSet<String> getHomePackageNames(final Context context){
		// Stays null unless the query returns at least one home activity, so callers must handle
		// null as well as an empty set.
		HashSet<String> homePkgNames = null;

		try {
			if (context == null) {
				return null;
			}
			
			final PackageManager pm = context.getPackageManager();
			if (pm == null) {
				return null;
			}
			
			final Intent homeIntent = new Intent(Intent.ACTION_MAIN);
			homeIntent.addCategory(Intent.CATEGORY_HOME);
			// MATCH_DEFAULT_ONLY keeps only activities that declare the default category, the ones
			// a plain home intent can start.
			final List<ResolveInfo> homeAppInfos = pm.queryIntentActivities(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
			if (homeAppInfos != null && !homeAppInfos.isEmpty()) {
				homePkgNames = new HashSet<String>();
				for (ResolveInfo resolveInfo : homeAppInfos) {
					if (resolveInfo != null && resolveInfo.activityInfo != null && !TextUtils.isEmpty(resolveInfo.activityInfo.packageName)) {
						homePkgNames.add(resolveInfo.activityInfo.packageName);
					}
				}
			}
		} catch (final Throwable e)	{

		}

		return homePkgNames;
	}
}
