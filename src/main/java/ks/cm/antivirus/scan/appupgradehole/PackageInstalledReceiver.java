/*
 * Listens for package-added broadcasts and passes each added package name to
 * AppDownloadTaskManager.onPackageInstalled, which marks a matching tracked task installed.
 * register and unregister both use the application context, so one context owns the registration.
 */
package ks.cm.antivirus.scan.appupgradehole;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.drarivik.utils.log.DebugMode;

/**
 * 监听应用包的安装完成广播，用于监听下载的安装包安装成功
 */
public class PackageInstalledReceiver extends BroadcastReceiver
{
    private static final String TAG = PackageInstalledReceiver.class.getSimpleName();

    /**
     * 注册应用包安装事件广播接收器
     */
    public static PackageInstalledReceiver register(Context context)
    {
        // Returns null for a null context; otherwise the caller keeps the returned receiver to
        // pass to unregister.
        if (null == context) return null;

        PackageInstalledReceiver receiver = new PackageInstalledReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // The package-added intent carries a "package:" URI as its data, and a filter without a
        // data scheme would not match it.
        filter.addDataScheme("package");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        context.getApplicationContext().registerReceiver(receiver, filter);
        return receiver;
    }

    public static void unregister(Context context, PackageInstalledReceiver receiver)
    {
        if (null != context && null != receiver)
        {
            context.getApplicationContext().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()))
        {
            DebugMode.debug(TAG, "intent.getDataString(): " + intent.getDataString());
            Uri uri = intent.getData();
            if (uri == null)
            {
                return;
            }

            // For a "package:" URI the scheme-specific part is the package name; names not in the
            // task table are ignored by onPackageInstalled.
            String packageName = uri.getSchemeSpecificPart();
            DebugMode.debug(TAG, "getSchemeSpecificPart: " + packageName);
            AppDownloadTaskManager.getInstance().onPackageInstalled(packageName);
        }
    }
}
