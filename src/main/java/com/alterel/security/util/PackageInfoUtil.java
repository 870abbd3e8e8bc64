/*
 * Reads the app's package name, with a fixed fallback, and its version code from PackageManager.
 */
package com.alterel.security.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class PackageInfoUtil{

    public static final String getPackageNameOrDefault(Context c){
        String pkg = null;
        if(c != null){
            pkg = c.getPackageName();
        }
        // The fallback is used when the context is null or its package name is null or empty.
        if(TextUtils.isEmpty(pkg)) pkg = "com.alterel.security_qrcode";
        return pkg;
    }

    public static int getVersionCode(Context context) {
         // Context must not be null: it is dereferenced here without a check.
         PackageManager manager = context.getPackageManager();
         int version_code = 0;
         try {
             PackageInfo infoPackage = manager.getPackageInfo(context.getPackageName(), 0);
             version_code = infoPackage.versionCode;
         } catch (PackageManager.NameNotFoundException nnfe) {
         }
         // Stays 0 when the package lookup throws NameNotFoundException.
         return version_code;
    }

}
