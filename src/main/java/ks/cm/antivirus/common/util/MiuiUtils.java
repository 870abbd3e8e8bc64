/*
 * Detects MIUI devices from Build fields, reads the MIUI version from a system property, and
 * checks the app's own ApplicationInfo flags for a bit that depends on the API level.
 * hasMiuiAppFlag combines the others: it only checks on MIUI V5 devices and never reports the bit
 * for a system app.
 */
package ks.cm.antivirus.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemProperties;

import ks.cm.antivirus.main.MobileDubaApplication;

public class MiuiUtils {

    public static String version = "3.3.29";

    public static boolean hasMiuiAppFlag() {
        if (isMiuiDevice() && isMiuiV5()) {

            int FLAG_MIUI_COMPATIBLE;
            // The tested bit depends on the API level: bit 26 above API 18 (Jelly Bean MR2), bit
            // 30 otherwise.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                FLAG_MIUI_COMPATIBLE = 1 << 26;
            } else {
                FLAG_MIUI_COMPATIBLE = 1 << 30;
            }
            final Context ctx = MobileDubaApplication.getInstance().getApplicationContext();
            String pkgName = ctx.getPackageName();
            try {
                ApplicationInfo appInfo = ctx.getPackageManager().getPackageInfo(pkgName, 0).applicationInfo;
                if (isSystemApp(appInfo)) {
                    return false;
                }
                if ((FLAG_MIUI_COMPATIBLE & appInfo.flags) != 0) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A failed lookup of the app's own package falls through to false.
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean isSystemApp(ApplicationInfo appInfo) {
        if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isMiuiDevice() {
        // A single match is enough: "MIUI" anywhere in the display id, "MI-ONE" in the model,
        // "mione" in the device or product, or a "Xiaomi" manufacturer in any letter case.
        if (isContains(Build.DISPLAY, "MIUI")
                        || Build.MODEL != null && Build.MODEL.contains("MI-ONE")
                        || Build.DEVICE != null && Build.DEVICE.contains("mione")
                        || (Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase("Xiaomi"))
                        || (Build.PRODUCT != null && Build.PRODUCT.contains("mione"))) {
            return true;
        }
        return false;
    }

    private static boolean isContains(String src, String target) {
        if (src == null) {
            return false;
        }
        // Only src is upper-cased, so target must already be upper case to match.
        if (src.toUpperCase().contains(target)) {
            return true;
        }
        return false;
    }

    public static boolean isMiuiV5() {
        String miuiVersionName = SystemProperties.get("ro.miui.ui.version.name",
                        "UNKNOWN");
        // Only the exact value "V5" counts; a missing property reads as "UNKNOWN".
        return miuiVersionName != null && miuiVersionName.equals("V5");
    }

}
