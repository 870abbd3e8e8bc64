/*
 * Client-side proxy that packs notifyUpdateResult calls into a Parcel and sends them over the
 * wrapped IBinder as transaction 1, the code VirusUpdateCallBackStub dispatches on.
 */
package ks.cm.antivirus.remotedata;

import android.os.IBinder;
import android.os.Parcel;

class VirusUpdateCallBackProxy implements IVirusUpdateCallBack {

    private IBinder remote;

    VirusUpdateCallBackProxy(IBinder binder) {
        remote = binder;
    }

    public IBinder asBinder() {
        return remote;
    }

    public void notifyUpdateResult(int updateType, int result) throws android.os.RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // Write order must match the stub's reads: interface token, then updateType, then
            // result.
            data.writeInterfaceToken("ks.cm.antivirus.remotedata.IVirusUpdateCallBack");
            data.writeInt(updateType);
            data.writeInt(result);
            remote.transact(1, data, reply, 0);
            // Rethrows any exception the remote side wrote into the reply; the finally block
            // recycles both parcels either way.
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }


}
