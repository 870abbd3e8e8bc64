/*
 * Receiving side of RemoteDataCallbackHolder in the client process. The service turns the client's
 * IBinder into a holder with asInterface. When both are in the same process it gets this object;
 * otherwise it gets a Proxy that sends code 1 (package and enable) or code 2 (the same plus an int
 * flag). onTransact unpacks those codes into the abstract callbacks, and Proxy.send writes them in
 * the same order.
 */
package ks.cm.antivirus.remotedata;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving side of RemoteDataCallbackHolder in the client process; asInterface gives the service
 * either the local object or a proxy that sends codes 1 and 2.
 */
public abstract class RemoteDataCallback extends Binder implements RemoteDataCallbackHolder {
    static final String DESCRIPTOR = "ks.cm.antivirus.remotedata.IRemoteDataCallback";

    public RemoteDataCallback() {
        attachInterface(this, DESCRIPTOR);
    }

    public static RemoteDataCallbackHolder asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        // A local hit means calls go straight to the Java object with no parceling, so the
        // callbacks run on the caller's thread.
        if (local instanceof RemoteDataCallbackHolder) {
            return (RemoteDataCallbackHolder) local;
        }
        return new Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Both codes share a header of package string then enable int (nonzero means true); code 2
        // alone reads one more int, the flag. This order must mirror Proxy.send.
        if (code == 1 || code == 2) {
            data.enforceInterface(DESCRIPTOR);
            String pkg = data.readString();
            boolean enable = data.readInt() != 0;
            if (code == 1) {
                onPackageChanged(pkg, enable);
            } else {
                onPackageChangedWithFlag(pkg, enable, data.readInt());
            }
            // Writing the no-exception header lets the proxy's readException return normally.
            reply.writeNoException();
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }

    /**
     * Sends calls to a holder living in another process through its IBinder.
     */
    private static class Proxy implements RemoteDataCallbackHolder {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        /**
         * A null flag means code 1 and no trailing int is written, matching onTransact, which
         * reads the flag only for code 2. Example: onPackageChangedWithFlag("p", true, 3) writes
         * the token, "p", 1, 3 under code 2.
         */
        private void send(int code, String pkg, boolean enable, Integer flag) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(pkg);
                data.writeInt(enable ? 1 : 0);
                if (flag != null) {
                    data.writeInt(flag);
                }
                // A blocking two-way call; readException rethrows anything the receiving side
                // reported.
                remote.transact(code, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void onPackageChanged(String packageName, boolean enable) throws RemoteException {
            send(1, packageName, enable, null);
        }

        @Override
        public void onPackageChangedWithFlag(String packageName, boolean enable, int flag) throws RemoteException {
            send(2, packageName, enable, flag);
        }
    }
}
