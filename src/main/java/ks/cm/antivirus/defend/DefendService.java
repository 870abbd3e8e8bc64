/*
 * Runs as a long-lived started and bound service. onCreate opens the database, starts the IPC
 * server, registers the task callback and two broadcast filters, and starts the scheduled timer;
 * onDestroy undoes these. Screen, battery, connectivity, package and boot broadcasts funnel into
 * onDeviceEvent, which fans each one out to every registered callback, while onCall answers string
 * requests that arrive over the IPC socket.
 */
package ks.cm.antivirus.defend;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ks.cm.antivirus.defend.event.DefendEventCallback;
import ks.cm.antivirus.defend.event.DefendEventRegistration;
import ks.cm.antivirus.defend.schedule.ScheduledTaskTimer;
import ks.cm.antivirus.ipc.IpcServer;
import ks.cm.antivirus.remotedata.RemoteDataServiceManager;
import ks.cm.antivirus.remotedata.RemoteDataStub;
import ks.cm.antivirus.task.QrcodeExitReport;
import ks.cm.antivirus.task.QrcodeScanReport;
import ks.cm.antivirus.utils.LibraryLoader;

/**
 * Background protection service (process :DefendService). It serves the remote data binder and
 * the IPC socket, keeps DefendDatabase open for the rule calls, hands device events to the
 * registered DefendEventCallbacks and sends the QR scanner's quit report.
 */
public class DefendService extends Service implements IpcServer.Handler {
    static final String IPC_SOCKET_NAME = "_DRARIVIK_IPC_SERVER_SOCKET_INTL_SECURITY_";

    /**
     * Filled by registerPackage and registerClient calls and read by getPackageState; held only in
     * memory, so it starts empty each time the process starts.
     */
    private final Set<String> registeredPackages = Collections.synchronizedSet(new HashSet<String>());
    IpcServer ipcServer = null;
    private DefendEventRegistration taskCallback = null;

    private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onDeviceEvent(intent);
        }
    };

    /** Started on boot, so that the service sees the boot event. */
    public static class BootReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The boot action is copied into the start intent, so onStartCommand can recognise it
            // and forward it as a device event.
            context.startService(new Intent(context, DefendService.class).setAction(intent.getAction()));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Opened first and closed last in onDestroy, so it stays open around the IPC server and
        // the callbacks.
        DefendDatabase.getInstance().open(this);
        ipcServer = new IpcServer(IPC_SOCKET_NAME, this);
        ipcServer.start();
        taskCallback = new DefendEventRegistration(true, new DefendTaskCallback(this), "DefendTaskCallback:looper");
        taskCallback.register();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(eventReceiver, filter);
        // Package broadcasts carry a package: URI and only match a filter with that data scheme,
        // while screen, battery and connectivity broadcasts carry no data and would not match such
        // a filter; hence two filters for one receiver.
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageFilter.addDataScheme("package");
        registerReceiver(eventReceiver, packageFilter);
        ScheduledTaskTimer.getInstance().start();

        // Callbacks hear onCreate only after the receivers and the timer are in place.
        for (DefendEventCallback cb : DefendEventRegistration.getCallbacks()) {
            cb.onCreate();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may restart the service with a null intent, which skips
        // these checks but still reaches the callbacks.
        if (intent != null) {
            if (intent.getBooleanExtra("extra_service_report_quit", false)) {
                reportQuit(intent);
            }
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                onDeviceEvent(intent);
            }
        }
        for (DefendEventCallback cb : DefendEventRegistration.getCallbacks()) {
            cb.onStartCommand(intent);
        }
        return START_STICKY;
    }

    /** The quit extras CaptureActivity sends: the scan report of the quit and the exit report. */
    private void reportQuit(Intent intent) {
        // Missing extras fall back to 0 or false.
        byte code = intent.getByteExtra("extra_service_report_quit_code", (byte) 0);
        int time = intent.getIntExtra("extra_service_report_quit_time", 0);
        int historyAmount = intent.getIntExtra("extra_service_report_quit_history_amount", 0);
        boolean everOpt = intent.getBooleanExtra("extra_service_report_quit_ever_opt", false);
        new QrcodeScanReport((byte) 2, code, time, 0).report();
        new QrcodeExitReport(historyAmount, everOpt).report();
    }

    void onDeviceEvent(Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        // A removal that is part of an update sets EXTRA_REPLACING and is not reported as removed;
        // the package name is the URI's scheme-specific part.
        if (Intent.ACTION_PACKAGE_REMOVED.equals(action)
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            Uri data = intent.getData();
            if (data != null) {
                try {
                    RemoteDataStub.asInterface(RemoteDataServiceManager.getInstance().getBinder())
                            .onPackageRemoved(data.getSchemeSpecificPart());
                } catch (RemoteException e) {
                    // The failure is printed, and the callbacks are still notified.
                    e.printStackTrace();
                }
            }
        }
        // Each callback gets at most one method per event; an action outside these cases reaches
        // none of them.
        for (DefendEventCallback cb : DefendEventRegistration.getCallbacks()) {
            if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                cb.onBootCompleted();
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                cb.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                cb.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                cb.onUserPresent();
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                cb.onBatteryChanged();
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                cb.onNetworkChanged();
            } else if (action.startsWith("android.intent.action.PACKAGE_")) {
                cb.onPackageChanged();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same binder from RemoteDataServiceManager.
        return RemoteDataServiceManager.getInstance().getBinder();
    }

    /** Answers the IpcClient calls of the app processes. */
    @Override
    public String onCall(String method, String arg) {
        if ("getServerInfo".equals(method)) {
            return getPackageName() + ":DefendService";
        } else if ("getPackageState".equals(method)) {
            // "2" means registered, "1" not.
            return registeredPackages.contains(arg) ? "2" : "1";
        } else if ("registerPackage".equals(method) || "registerClient".equals(method)) {
            registeredPackages.add(arg);
            return "1";
        } else if ("syncLibrary".equals(method)) {
            String[] lines = arg.split("\n");
            List<String> extraLibs = new ArrayList<String>(Arrays.asList(lines).subList(2, lines.length));
            try {
                return String.valueOf(new LibraryLoader(lines[1], extraLibs).syncLibraries("1".equals(lines[0])));
            } catch (IOException e) {
                // An IOException yields an empty string.
                return "";
            }
        } else if (method.endsWith("UrlCleanEnabled")) {
            // IpcClient.set*UrlCleanEnabled: nothing in this process uses the switches
            return "1";
        }
        return "";
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        for (DefendEventCallback cb : DefendEventRegistration.getCallbacks()) {
            cb.onLowMemory();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered first, so no broadcast reaches a callback after its onDestroy; this one
        // call drops both filter registrations.
        unregisterReceiver(eventReceiver);
        for (DefendEventCallback cb : DefendEventRegistration.getCallbacks()) {
            cb.onDestroy();
        }
        // The rest is torn down in the reverse of onCreate's order.
        taskCallback.unregister();
        ipcServer.close();
        DefendDatabase.getInstance().close();
        super.onDestroy();
    }
}
