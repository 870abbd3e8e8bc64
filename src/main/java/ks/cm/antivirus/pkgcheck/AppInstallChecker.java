/*
 * Checks whether a package is installed and whether the device runs Android 4.3 (API 18) or later.
 */
package ks.cm.antivirus.pkgcheck;

import android.content.pm.PackageManager;
import android.os.Build;

import ks.cm.antivirus.main.MobileDubaApplication;

public class AppInstallChecker {
	public static boolean isPackageInstalled(final String packageName) {
		boolean isInstallled = false;
		try {
			final MobileDubaApplication mobileDubaApplication = MobileDubaApplication.getInstance();
			final PackageManager pm = mobileDubaApplication.getPackageManager();
			// Only success matters: a missing package or any other exception leaves the result
			// false.
			pm.getPackageInfo(packageName, PackageManager.GET_GIDS);
			isInstallled = true;
		} catch (PackageManager.NameNotFoundException e) {
		} catch (Exception e) {
		}

		return isInstallled;
	}

	public static void report(final char chR, final String pkgName) {
	}

	public static boolean isJellyBeanMr2OrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}
}
