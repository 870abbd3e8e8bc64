/*
 * Reads the current battery level from the sticky battery-changed broadcast, which
 * registerReceiver with a null receiver returns without registering anything; a missing context,
 * no broadcast or any exception leaves the result at 0.
 */
package ks.cm.antivirus.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import ks.cm.antivirus.main.MobileDubaApplication;

public final class BatteryUtils {
    public static int getBatteryLevel() {
        int level = 0;

        try {
            Context appContext = MobileDubaApplication.getInstance().getApplicationContext();
            if (appContext != null) {
                IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                Intent battery = appContext.registerReceiver(null, filter);
                if (battery != null) {
                    // This is the raw level extra, not divided by the battery scale extra.
                    level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                }
            }
        } catch (Exception ex) {
            // ignore
        }
        return level;
    }
}
