/*
 * Binder base class for receiving virus update results. Subclasses implement notifyUpdateResult,
 * and onTransact unpacks incoming transaction 1 into that call. asInterface returns the local
 * object when queryLocalInterface finds one for the descriptor, and otherwise wraps the binder in
 * a VirusUpdateCallBackProxy.
 */
package ks.cm.antivirus.remotedata;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class VirusUpdateCallBackStub extends Binder implements IVirusUpdateCallBack {

    public static IVirusUpdateCallBack asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface("ks.cm.antivirus.remotedata.IVirusUpdateCallBack");
        // A non-null local interface means the binder lives in this process, so calls skip
        // parceling entirely.
        if ((localInterface != null) && ((localInterface instanceof IVirusUpdateCallBack))) {
            return (IVirusUpdateCallBack) localInterface;
        }
        return new VirusUpdateCallBackProxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Unknown codes fall through to Binder's default handling, whose result is returned; the two
     * handled cases return true.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
        boolean handled = true;

        switch (code) {
            default:
                handled = super.onTransact(code, data, reply, flags);
                break;

            // Answers the descriptor query so remote callers can check which interface this binder
            // implements.
            case INTERFACE_TRANSACTION:
                reply.writeString("ks.cm.antivirus.remotedata.IVirusUpdateCallBack");
                break;

            case 1:
                data.enforceInterface("ks.cm.antivirus.remotedata.IVirusUpdateCallBack");
                // Java evaluates arguments left to right, so the first int read is updateType and
                // the second is result, matching the proxy's write order.
                notifyUpdateResult(data.readInt(), data.readInt());
                reply.writeNoException();
                break;
        }
        return handled;
    }
}
