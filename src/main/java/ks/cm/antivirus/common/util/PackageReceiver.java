package ks.cm.antivirus.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Drops the cached package facts when a package is added, removed or changed, or the locale
 * changes.
 */
class PackageReceiver extends BroadcastReceiver {

    private final PackageInfoCache cache;

    PackageReceiver(PackageInfoCache cache) {
        this.cache = cache;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        cache.clearCaches();
    }
}
