/*
 * Lets one process call onLoadComplete on a callback living in another. asInterface gives callers
 * either the stub itself, when it sits in the same process, or a Proxy that packs the arguments
 * into a Parcel; onTransact unpacks them in the same order and calls the subclass's
 * onLoadComplete.
 */
package ks.cm.antivirus.neweng.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving side of ILoadExtCallBack; other processes reach onLoadComplete through onTransact.
 */
public abstract class LoadExtCallBackStub extends Binder implements ILoadExtCallBack {
    static final String DESCRIPTOR = "ks.cm.antivirus.neweng.callback.ILoadExtCallBack";
    static final int TRANSACTION_ON_LOAD_COMPLETE = 1;

    public LoadExtCallBackStub() {
        // Registering the descriptor lets queryLocalInterface hand back this object to callers in
        // the same process.
        attachInterface(this, DESCRIPTOR);
    }

    public static ILoadExtCallBack asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof ILoadExtCallBack) {
            return (ILoadExtCallBack) local;
        }
        return new Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        if (code == TRANSACTION_ON_LOAD_COMPLETE) {
            data.enforceInterface(DESCRIPTOR);
            // Arguments are read in the Proxy's write order; success was sent as 1 or 0, and any
            // nonzero value reads as true.
            onLoadComplete(data.readString(), data.readLong(), data.readInt(), data.readInt() != 0);
            reply.writeNoException();
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy implements ILoadExtCallBack {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public void onLoadComplete(String detail, long time, int requestId, boolean success) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(detail);
                data.writeLong(time);
                data.writeInt(requestId);
                data.writeInt(success ? 1 : 0);
                // Flags 0 makes the call wait for the reply, and readException rethrows an
                // exception raised on the receiving side.
                remote.transact(TRANSACTION_ON_LOAD_COMPLETE, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
