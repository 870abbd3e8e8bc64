package ks.cm.antivirus.defend.event;

import android.content.Intent;
import android.os.Handler;

/**
 * Device and service events that DefendService hands to each registered callback.
 */
public interface DefendEventCallback {
    void setHandler(Handler handler);

    void onCreate();

    void onDestroy();

    void onStartCommand(Intent intent);

    void onBootCompleted();

    void onUserPresent();

    void onScreenOn();

    void onScreenOff();

    void onLowMemory();

    void onBatteryChanged();

    void onNetworkChanged();

    void onPackageChanged();
}
