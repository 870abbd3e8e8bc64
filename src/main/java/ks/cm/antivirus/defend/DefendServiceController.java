/*
 * Starts the defend service and keeps an IPC client connected to it through a socket named by
 * DefendService.IPC_SOCKET_NAME, shared through a singleton. connectIpc reuses the current client
 * while it reports server info and otherwise builds a new socket and client; registerSelf uses it
 * to register this app's package name. startSelfRepair hands recovery to a background thread that
 * reads and writes this object's client and repairing fields.
 */
package ks.cm.antivirus.defend;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alterel.security.util.PackageInfoUtil;

import ks.cm.antivirus.main.MobileDubaApplication;
import ks.cm.antivirus.ipc.IpcSocket;

public class DefendServiceController {

    private static DefendServiceController instance = null;
    /**
     * Package-private so SelfRepairThread can replace it.
     */
    IpcClient ipcClient = null;
    private IpcSocket ipcSocket = null;
    private boolean serviceStarted = false;
    /**
     * Set by startSelfRepair and cleared by the repair thread at its end, so a call while a repair
     * runs starts nothing.
     */
    boolean repairing = false;

    public synchronized static DefendServiceController getInstance() {
        if (null == instance) {
            instance = new DefendServiceController();
        }

        return instance;
    }

    public synchronized static void resetInstance() {
        instance = null;
    }

    /**
     * An empty server info, a missing client or an exception while asking is treated as no
     * connection, and a new socket and client replace the old ones.
     */
    public synchronized IpcClient connectIpc() {
        try {
            String serverInfo = "";
            if (ipcClient != null) {
                serverInfo = ipcClient.getServerInfo();
            }
            if (TextUtils.isEmpty(serverInfo)) {
                ipcSocket = new IpcSocket(DefendService.IPC_SOCKET_NAME);
                if (ipcSocket != null) {
                    ipcClient = new IpcClientImpl(ipcSocket);
                }
            } else {
                if (ipcSocket == null || ipcClient == null) {
                    ipcSocket = new IpcSocket(DefendService.IPC_SOCKET_NAME);
                    if (ipcSocket != null) {
                        ipcClient = new IpcClientImpl(ipcSocket);
                    }
                }
            }
        } catch (Exception e) {
            ipcSocket = new IpcSocket(DefendService.IPC_SOCKET_NAME);
            if (ipcSocket != null) {
                ipcClient = new IpcClientImpl(ipcSocket);
            }
        }
        return ipcClient;
    }

    /**
     * Returns false when no server info comes back or registration throws; the value
     * registerClient returns is not checked here.
     */
    final boolean registerSelf() {
        boolean ok = false;

        try {
            IpcClient ipcClient = connectIpc();
            if (null == ipcClient || TextUtils.isEmpty(ipcClient.getServerInfo())) {
                return false;
            }

            ipcClient.registerClient(PackageInfoUtil.getPackageNameOrDefault(MobileDubaApplication.getInstance().getApplicationContext()));
            ok = true;
        } catch (Exception e) {
        }

        return ok;
    }

    /**
     * Returns false without starting anything when registration works and this controller already
     * started the service; otherwise starts it, reconnects and marks it started. A
     * SecurityException returns false and leaves serviceStarted unchanged.
     */
    private synchronized boolean startServiceInternal(Context context, boolean forCm) {
        boolean ok = registerSelf();
        if (ok) {
            if (serviceStarted) {
                // already connected and started: nothing to do
                return false;
            }
        }

        Intent intent = new Intent(context, DefendService.class);

        if (forCm) {
            intent.putExtra("extra_service_start_from", true);
        }

        try {
            context.startService(intent);
        } catch (SecurityException ex) {
            return false;
        }

        ipcClient = connectIpc();

        serviceStarted = true;
        ok = true;
        return ok;
    }

    public synchronized void startService(Context context) {
        startServiceInternal(context, false);
    }

    public synchronized void startSelfRepair() {
        if (!repairing) {
            repairing = true;
            new SelfRepairThread(this).start();
        }
    }
}
