/*
 * Reacts to device events by doing small upkeep. Boot asks the cloud message puller to pull if
 * stale. Screen on sets a browsing preference flag and runs System.gc() at most once per ten
 * minutes, tracked in lastGcTime. Screen off and low memory always run System.gc(). Network
 * changes refresh both config managers at once and report any exception. Package changes refresh
 * them through the handler given to setHandler, which delays and merges bursts of changes.
 */
package ks.cm.antivirus.defend;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.drarivik.krcmd.config.ConfigManager;
import com.drarivik.krcmd.quickconfig.QuickConfigManager;

import ks.cm.antivirus.common.cloud.CloudMsgPuller;
import ks.cm.antivirus.defend.event.DefendEventCallback;
import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.main.MyCrashHandler;

public class DefendTaskCallback implements DefendEventCallback {
    private Context context;
    /**
     * Starting at 0 means the first screen-on always passes the ten-minute gate, since now minus 0
     * far exceeds the window.
     */
    private long lastGcTime = 0;
    private Handler handler;
    /**
     * One shared Runnable instance, so removeCallbacks in onPackageChanged can find and drop an
     * earlier pending post of it.
     */
    private Runnable delayedRefresh = new Runnable() {
        public void run() {
            QuickConfigManager.getInstance().refresh();
            ConfigManager.getInstance().refresh();
        }

    };
    public DefendTaskCallback(Context context) {
        this.context = context;
    }

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onStartCommand(Intent intent) {
    }

    @Override
    public void onBootCompleted() {
        CloudMsgPuller.getInstance().pullIfStale();
    }

    @Override
    public void onUserPresent() {
    }

    @Override
    public void onScreenOn() {
        GlobalPref.getInstance().setScreenOffDuringBrowsing(true);
        long now = System.currentTimeMillis();
        // 最多每10分钟主动回收一次
        if (now - lastGcTime > 10 * 60 * 1000) {
            lastGcTime = now;
            System.gc();
        }
    }

    @Override
    public void onScreenOff() {
        System.gc();
    }

    @Override
    public void onLowMemory() {
        System.gc();
    }

    @Override
    public void onBatteryChanged() {
    }

    @Override
    public void onNetworkChanged() {
        // Unlike delayedRefresh, this refresh catches any exception and passes it to
        // reportError3020 instead of letting it propagate.
        try {
            QuickConfigManager.getInstance().refresh();
            ConfigManager.getInstance().refresh();
        } catch (Exception e) {
            MyCrashHandler.getInstance().reportError3020(e);
        }
    }

    @Override
    public void onPackageChanged() {
        // With a handler, changes less than 1500 ms apart cancel each other's post, so a burst
        // ends in one refresh 1.5 s after the last change. Without a handler the refresh runs at
        // once on the caller's thread.
        if (null != handler) {
            handler.removeCallbacks(delayedRefresh);
            handler.postDelayed(delayedRefresh, 1500);
        } else {
            delayedRefresh.run();
        }
    }

}
