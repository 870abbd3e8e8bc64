/*
 * Static helpers that read this app's own package info from the PackageManager. One returns the
 * version code formatted by VersionUtils; the other returns the version name using the application
 * singleton's context.
 */
package ks.cm.antivirus.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import ks.cm.antivirus.main.MobileDubaApplication;
import ks.cm.antivirus.utils.VersionUtils;

public class AppVersion {
	/***
	 * return product version code
	 */
	public static String getVersionCode(Context context) {
		// Stays null, and is returned as null, when the package lookup throws.
		String versionStr = null;
		try {
			versionStr = VersionUtils.formatVersion(context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e1) {
		}
		return versionStr;
	}

	public static String getVersionName() {
		Context context = MobileDubaApplication.getInstance().getApplicationContext();
		PackageManager pManager = context.getPackageManager();
		// Empty string on a lookup failure or a missing versionName, so this method never returns
		// null.
		String appVersion = "";
		PackageInfo packageInfo = null;
		try {
			packageInfo = pManager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return appVersion;
		}
		if (null != packageInfo && null != packageInfo.versionName) {
			appVersion = packageInfo.versionName;
		} else {
			appVersion = "";
		}
		return appVersion;
	}
}
