/*
 * Client-side singleton that binds to the remote data service inside this app's own package and
 * keeps the resulting binder. connect adds the caller's listener, requests an auto-create bind and
 * registers this package with the defend service. The ServiceConnection then stores the binder,
 * hands it the callback adapter, links a DeathWatcher and calls onConnected on every listener. The
 * bound and connecting flags are shared with DeathWatcher and the connection callbacks, and they
 * decide whether isConnected starts a new connect.
 */
package ks.cm.antivirus.remotedata;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.alterel.security.util.PackageInfoUtil;

import java.util.ArrayList;
import java.util.List;

import ks.cm.antivirus.defend.DefendServiceController;
import ks.cm.antivirus.main.MobileDubaApplication;

public class RemoteDataManager {
    private static RemoteDataManager instance = null;
    RemoteDataBinder remoteDataBinder = null;
    RemoteDataCallbackHolder callback = null;
    boolean bound = false;
    final List<RemoteDataListener> listeners = new ArrayList<RemoteDataListener>();
    /**
     * Zero-length array used only as a monitor guarding listeners; RemoteCallbackAdapter locks the
     * same object.
     */
    byte[] listenerLock = new byte[0];
    /**
     * Set once bindService has been requested and cleared by either ServiceConnection callback, so
     * isConnected does not request a second bind while one is pending.
     */
    boolean connecting = false;

    private RemoteDataManager() {
        callback = new RemoteCallbackAdapter(this);
    }

    public synchronized static RemoteDataManager getInstance() {
        if (instance == null) {
            instance = new RemoteDataManager();
        }

        return instance;
    }

    public boolean isConnected() {
        boolean connected = false;
        if (bound && remoteDataBinder != null) {
            connected = true;
        }
        // Asking for the state has a side effect: when neither bound nor connecting, it starts a
        // connect with no listener. The value returned still reflects the state before that call,
        // so the first query after a binder death returns false.
        if (!connected && !connecting) {
            connect(null);
        }
        return connected;
    }

    public synchronized RemoteDataBinder getRemoteDataBinder() {
        return remoteDataBinder;
    }

    public synchronized void connect(RemoteDataListener listener) {
        // Only an unbound manager binds; when already bound, the listener passed in is not added
        // and receives no onConnected.
        if (!bound) {
            addListener(listener);
            Intent intent = new Intent("ks.cm.antivirus_qrcode.remotedata.IRemoteDataBinder.SECURITY");
            intent.setPackage(MobileDubaApplication.getInstance().getPackageName());
            intent.putExtra("IsRemoteDataBind", true);
            MobileDubaApplication.getInstance().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            connecting = true;

            try {
                //告诉DefendService本程序的包名
                DefendServiceController.getInstance().connectIpc()
                        .registerPackage(PackageInfoUtil.getPackageNameOrDefault(MobileDubaApplication.getInstance().getApplicationContext()));
            } catch (RemoteException e) {
                // A failed package registration is only logged; the bind request above has already
                // been made by then.
                e.printStackTrace();
            }
        }
    }

    public void addListener(RemoteDataListener listener) {
        if (listener != null) {
            synchronized (listenerLock) {
                // Duplicates are checked with equals, so registering the same listener twice still
                // gives one callback per event.
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            connecting = false;
            remoteDataBinder = RemoteDataStub.asInterface(service);
            try {
                // If asInterface yields null, bound stays false and no listener is notified;
                // connecting has already been cleared above.
                if (remoteDataBinder != null) {
                    bound = true;
                    remoteDataBinder.setCallbackHolder(callback);
                    // The death link lets DeathWatcher clear bound if the service dies. A
                    // RemoteException or SecurityException from these calls skips the listener
                    // notification below, even though bound is already true.
                    remoteDataBinder.asBinder().linkToDeath(new DeathWatcher(RemoteDataManager.this), 0);
                    //通知其他完成onServiceConnected
                    synchronized (listenerLock) {
                        if (listeners != null) {
                            for (RemoteDataListener listener : listeners) {
                                if (listener != null) {
                                    listener.onConnected();
                                }
                            }
                        }
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the pending flag is reset here; bound is left unchanged and is cleared by
            // DeathWatcher instead.
            connecting = false;
        }

    };
}
