/*
 * Implements the binder plumbing for IRemoteServiceListener by hand. A receiver subclasses
 * ListenerStub and implements onEvent. A process that gets its IBinder calls asInterface: in the
 * same process it gets that very object back, and in another process it gets a proxy that sends
 * transaction 1. The proxy writes DESCRIPTOR and onTransact enforces it, so both sides must use
 * the same string.
 */
package ks.cm.antivirus.remotedata;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving side of IRemoteServiceListener, with a proxy for calls from another process.
 */
public abstract class ListenerStub extends Binder implements IRemoteServiceListener {
    static final String DESCRIPTOR = "ks.cm.antivirus.remotedata.IRemoteServiceListener";

    public ListenerStub() {
        // Registers this object under DESCRIPTOR so that queryLocalInterface in the same process
        // returns it directly, with no parceling.
        attachInterface(this, DESCRIPTOR);
    }

    public static IRemoteServiceListener asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof IRemoteServiceListener) {
            return (IRemoteServiceListener) local;
        }
        final IBinder remote = binder;
        return new IRemoteServiceListener() {
            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onEvent() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make a two-way call, blocking until onEvent returns on the other
                    // side; readException then rethrows any exception the receiver wrote into the
                    // reply.
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        };
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Only code 1 is handled here; other codes go to Binder's default handling.
        if (code == 1) {
            data.enforceInterface(DESCRIPTOR);
            onEvent();
            reply.writeNoException();
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }
}
