/*
 * Exposes an object's operations to other processes through Android Binder by turning numbered
 * incoming transactions into calls on abstract methods that a subclass implements. A transaction
 * arrives in onTransact, which checks the interface token and then reads the arguments from the
 * data parcel in a fixed order. It calls the matching method and writes an exception header into
 * the reply parcel, followed by any result. The static asInterface goes the other way: it turns a
 * received IBinder into a RemoteDataBinder, returning the local object directly when it lives in
 * the same process and a RemoteDataProxy wrapping the binder otherwise.
 */
package ks.cm.antivirus.remotedata;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

import ks.cm.antivirus.neweng.IApkResult;
import ks.cm.antivirus.neweng.callback.LoadExtCallBackStub;
import ks.cm.antivirus.scan.appupgradehole.AppDownloadInfoBean;

/**
 * Abstract because every operation it dispatches is left to a subclass; this class only handles
 * marshalling, so the descriptor string and transaction codes here must agree with whatever writes
 * the incoming parcels.
 */
public abstract class RemoteDataStub extends Binder implements RemoteDataBinder {

    /**
     * A null binder yields null rather than a proxy, so callers must null-check the result.
     */
    public static RemoteDataBinder asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }

        // Finds the object only when this same descriptor was attached by the constructor in this
        // process; a mismatch would send even in-process calls through the proxy and parcel
        // marshalling.
        IInterface localInterface = iBinder.queryLocalInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
        if ((localInterface != null) && (localInterface instanceof RemoteDataBinder)) {
            return (RemoteDataBinder) localInterface;
        }
        return new RemoteDataProxy(iBinder);
    }

    public RemoteDataStub() {
        // Registering the descriptor here is what lets asInterface return this object directly
        // instead of building a proxy.
        attachInterface(this, "ks.cm.antivirus.remotedata.IRemoteDataBinder");
    }

    @Override
    public IBinder asBinder() {
        // The stub itself is the Binder, so it returns itself and no separate binder object
        // exists.
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
        // Answers the framework's descriptor query without calling enforceInterface, because that
        // request carries no interface token.
        case INTERFACE_TRANSACTION:
            reply.writeString("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            return true;
        case 1: {
            // Rejects the transaction unless the caller wrote this descriptor as its leading
            // token, which keeps a parcel meant for another interface from being read as this one.
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            setCallbackHolder(RemoteDataCallback.asInterface(data.readStrongBinder()));
            // Callers read the exception header before anything else, so it is written even when
            // there is no result.
            reply.writeNoException();
            return true;
        }
        case 2: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            ApkData _result = getApkData(data.readString());
            reply.writeNoException();
            // A presence marker comes before the object: a null result writes only 0, and a
            // non-null result writes 1 followed by the ApkData fields, so the reader knows whether
            // to unparcel.
            if (_result != null) {
                reply.writeInt(1);
                // The flag tells the parcelable that it is being written as a method's return
                // value.
                _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
                reply.writeInt(0);
            }
            return true;
        }
        case 3: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            List _result = getApkDataList();
            reply.writeNoException();
            // writeTypedList writes -1 for a null list; otherwise it writes the count and then
            // each element with its own presence marker.
            reply.writeTypedList(_result);
            return true;
        }
        // Cases are matched by value, so this code being placed ahead of case 4 does not change
        // dispatch.
        case 5: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            boolean _result = isAdMonitorOn();
            reply.writeNoException();
            // Booleans travel as ints, 1 or 0; the reader treats any nonzero value as true.
            reply.writeInt(_result ? 1 : 0);
            return true;
        }
        case 4: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            // Java evaluates arguments left to right, so this reads the first string, the second
            // string, the callback binder and then the int, which must be the order they were
            // written.
            queryCloud(data.readString(), data.readString(), LoadExtCallBackStub.asInterface(data.readStrongBinder()),
                    data.readInt());
            reply.writeNoException();
            return true;
        }
        case 6: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            // Any nonzero int, not only 1, turns the monitor on; for example 2 gives true and 0
            // gives false.
            setAdMonitorOn(data.readInt() != 0);
            reply.writeNoException();
            return true;
        }
        case 7: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            boolean _result = isDefendEnabled();
            reply.writeNoException();
            reply.writeInt(_result ? 1 : 0);
            return true;
        }
        case 8: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            setDefendDisabled(data.readInt() != 0);
            reply.writeNoException();
            return true;
        }
        case 9: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            boolean _result = isAppWhitelisted(data.readString());
            reply.writeNoException();
            reply.writeInt(_result ? 1 : 0);
            return true;
        }
        case 10: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            boolean _result = isAppBlocked(data.readString());
            reply.writeNoException();
            reply.writeInt(_result ? 1 : 0);
            return true;
        }
        case 11: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            boolean _result = hasAppRule(data.readString());
            reply.writeNoException();
            reply.writeInt(_result ? 1 : 0);
            return true;
        }
        case 12: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            String _result = getRuleValue(data.readString());
            reply.writeNoException();
            reply.writeString(_result);
            return true;
        }
        case 13: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            // The three strings are read left to right into the three parameters, so swapping
            // their write order on the sending side would silently swap their meaning.
            boolean _result = saveRule(data.readString(), data.readString(), data.readString());
            reply.writeNoException();
            reply.writeInt(_result ? 1 : 0);
            return true;
        }
        case 14: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            boolean _result = enableRule(data.readString(), data.readString());
            reply.writeNoException();
            reply.writeInt(_result ? 1 : 0);
            return true;
        }
        case 15: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            boolean _result = disableRule(data.readString(), data.readString());
            reply.writeNoException();
            reply.writeInt(_result ? 1 : 0);
            return true;
        }
        case 16: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            boolean _result = removeRule(data.readString(), data.readString());
            reply.writeNoException();
            reply.writeInt(_result ? 1 : 0);
            return true;
        }
        case 17: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            boolean _result = isRuleEnabled(data.readString(), data.readString());
            reply.writeNoException();
            reply.writeInt(_result ? 1 : 0);
            return true;
        }
        case 18: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            // The array may be null; writeStringArray then writes -1 in place of a length.
            String[] _result = getEnabledPackages();

            reply.writeNoException();
            reply.writeStringArray(_result);

            return true;
        }
        case 19: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            String _result = getPolicyRuleValue(data.readString());

            reply.writeNoException();
            reply.writeString(_result);

            return true;
        }
        case 20: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            boolean _result = updatePolicy(data.readString(), data.readString(), data.readString());
            reply.writeNoException();
            reply.writeInt(_result ? 1 : 0);
            return true;
        }
        case 21: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            boolean _result = removePolicy(data.readString(), data.readString());
            reply.writeNoException();
            reply.writeInt(_result ? 1 : 0);
            return true;
        }
        case 22: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            boolean _result = isPolicyEnabled(data.readString(), data.readString());
            reply.writeNoException();
            reply.writeInt(_result ? 1 : 0);
            return true;
        }
        case 23: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            scheduleRuleCheck(data.readString());

            reply.writeNoException();

            return true;
        }
        case 24: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            // The binder is wrapped as a listener interface before it reaches setListener; a null
            // binder gives a null listener.
            setListener(ListenerStub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
        }
        case 25: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            notifyListener();

            reply.writeNoException();

            return true;
        }
        case 26: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");

            setVirusUpdateCallback(VirusUpdateCallBackStub.asInterface(data.readStrongBinder()));

            reply.writeNoException();

            return true;
        }
        case 27: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            onCreate();

            reply.writeNoException();

            return true;
        }
        case 28: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            onBind();

            reply.writeNoException();

            return true;
        }
        case 29: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            onUnbind();
            reply.writeNoException();

            return true;
        }
        case 30: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            onScanStart();
            reply.writeNoException();

            return true;
        }
        case 31: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            // Reads a boolean flag, a list of IApkResult built through its CREATOR, and then a
            // list of strings; either list comes back null when the sender wrote -1 for its
            // length.
            onScanResult(data.readInt() != 0, data.createTypedArrayList(IApkResult.CREATOR),
                    data.createStringArrayList());

            reply.writeNoException();

            return true;
        }
        case 32: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            onScanFinish();

            reply.writeNoException();

            return true;
        }
        case 33: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            onStop();

            reply.writeNoException();

            return true;
        }
        case 34: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            onPackageAdded(data.readString());

            reply.writeNoException();

            return true;
        }
        case 35: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            onDestroy();

            reply.writeNoException();

            return true;
        }
        case 36: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            onPackageRemoved(data.readString());

            reply.writeNoException();

            return true;
        }
        case 37: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            disableGcmTheft();

            reply.writeNoException();

            return true;
        }
        case 38: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            // A null result is written as a null string, so the reader gets null back rather than
            // an empty string.
            String _result = getCloudValue(data.readString(), data.readString(), data.readString());
            reply.writeNoException();
            reply.writeString(_result);
            return true;
        }
        case 39: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");

            AppDownloadInfoBean _arg0;
            // A 0 marker means the caller sent no bean, so addDownloadTask receives null; any
            // other value means a bean follows in the parcel and is read next.
            if (0 != data.readInt()) {
                _arg0 = AppDownloadInfoBean.CREATOR.createFromParcel(data);
            } else {
                _arg0 = null;
            }

            addDownloadTask(_arg0);

            reply.writeNoException();

            return true;
        }
        case 40: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            List _result = getDownloadTasks();
            reply.writeNoException();
            reply.writeTypedList(_result);
            return true;
        }
        case 41: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            List _result = getUpgradeHoles();
            reply.writeNoException();
            reply.writeTypedList(_result);
            return true;
        }
        case 42: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            addAdwareApp(data.readString());
            reply.writeNoException();
            return true;
        }
        }
        // Codes not matched above go to Binder's default handling, which covers framework-level
        // codes and otherwise reports the transaction as not handled.
        return super.onTransact(code, data, reply, flags);
    }
}
