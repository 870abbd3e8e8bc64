package ks.cm.antivirus.remotedata;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import ks.cm.antivirus.neweng.IApkResult;
import ks.cm.antivirus.neweng.callback.LoadExtCallBackStub;
import ks.cm.antivirus.scan.appupgradehole.AppDownloadInfoBean;

/**
 * Server side of the remote data interface. Subclasses supply the methods, and this class turns
 * incoming transactions into calls on them. The descriptor string and the numeric codes here must
 * stay identical to those used by RemoteDataProxy, or calls fail or run the wrong method.
 */
public abstract class RemoteDataStub extends Binder implements RemoteDataBinder {

    /**
     * Returns null for a null binder. In the same process it returns the local object itself, so
     * calls skip parceling. Otherwise it wraps the binder in a proxy that forwards each call.
     */
    public static RemoteDataBinder asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }

        // This only finds a match in the process that created the stub, because the constructor
        // registers this object under the descriptor.
        IInterface localInterface = iBinder.queryLocalInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
        if ((localInterface != null) && (localInterface instanceof RemoteDataBinder)) {
            return (RemoteDataBinder) localInterface;
        }
        return new RemoteDataProxy(iBinder);
    }

    /**
     * Registering under the descriptor is what lets asInterface hand back this object directly
     * instead of building a proxy.
     */
    public RemoteDataStub() {
        attachInterface(this, "ks.cm.antivirus.remotedata.IRemoteDataBinder");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Each case reads its arguments in exactly the order the proxy wrote them, because a Parcel
     * has no field names. Adding, removing or reordering a read shifts every value after it.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
        // Lets a client ask which interface this binder implements.
        case INTERFACE_TRANSACTION:
            reply.writeString("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            return true;
        case 1: {
            // Throws if the caller wrote a different interface token, so a call meant for another
            // interface never reaches the implementation.
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            setCallback(CallbackStub.asInterface(data.readStrongBinder()));
            // The no-exception header has to come before any result, because the proxy checks for
            // an exception before it reads the return value.
            reply.writeNoException();
            return true;
        }
        case 2: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            ApkData _result = next(data.readString());
            reply.writeNoException();
            // A 1 or 0 marker comes before the object so the proxy can tell a null result from a
            // real one.
            if (_result != null) {
                reply.writeInt(1);
                // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks this object as a
                // return value.
                _result.writeToParcel(reply, 1);
            } else {
                reply.writeInt(0);
            }
            return true;
        }
        case 3: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            // A null list is written as a length of -1, which the proxy reads back as null instead
            // of an empty list.
            List _result = iterator();
            reply.writeNoException();
            reply.writeTypedList(_result);
            return true;
        }
        // Case order inside the switch does not matter. Only the numeric code has to match what
        // the proxy sends.
        case 5: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            boolean _result = isInit();
            reply.writeNoException();
            reply.writeInt(_result ? 1 : 0);
            return true;
        }
        case 4: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            // Argument order is two strings, then a callback binder, then an int. A null binder
            // produces a null callback.
            init(data.readString(), data.readString(), LoadExtCallBackStub.asInterface(data.readStrongBinder()),
                    data.readInt());
            reply.writeNoException();
            return true;
        }
        case 6: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            // Booleans travel as ints. Any nonzero value reads as true, and results are always
            // written as exactly 1 or 0.
            setIsAutoday(data.readInt() != 0);
            reply.writeNoException();
            return true;
        }
        case 7: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            boolean _result = isAutoday();
            reply.writeNoException();
            reply.writeInt(_result ? 1 : 0);
            return true;
        }
        case 8: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            setIsDebug(data.readInt() != 0);
            reply.writeNoException();
            return true;
        }
        case 9: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            boolean _result = hasPermission(data.readString());
            reply.writeNoException();
            reply.writeInt(_result ? 1 : 0);
            return true;
        }
        case 10: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            boolean _result = isFastReadPermission(data.readString());
            reply.writeNoException();
            reply.writeInt(_result ? 1 : 0);
            return true;
        }
        case 11: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            boolean _result = isDangerous(data.readString());
            reply.writeNoException();
            reply.writeInt(_result ? 1 : 0);
            return true;
        }
        case 12: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            String _result = getPermissionZhCn(data.readString());
            reply.writeNoException();
            reply.writeString(_result);
            return true;
        }
        case 13: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            boolean _result = isDangerous(data.readString(), data.readString(), data.readString());
            reply.writeNoException();
            reply.writeInt(_result ? 1 : 0);
            return true;
        }
        case 14: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            boolean _result = deleteScoreBoardAdApkPkg(data.readString(), data.readString());
            reply.writeNoException();
            reply.writeInt(_result ? 1 : 0);
            return true;
        }
        case 15: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            boolean _result = deleteHomeApkPkg(data.readString(), data.readString());
            reply.writeNoException();
            reply.writeInt(_result ? 1 : 0);
            return true;
        }
        case 16: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            boolean _result = deleteNotiHomeApkPkg(data.readString(), data.readString());
            reply.writeNoException();
            reply.writeInt(_result ? 1 : 0);
            return true;
        }
        case 17: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            boolean _result = deleteBoolInfo(data.readString(), data.readString());
            reply.writeNoException();
            reply.writeInt(_result ? 1 : 0);
            return true;
        }
        case 18: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            String[] _result = getAllBoolInfo();

            reply.writeNoException();
            reply.writeStringArray(_result);

            return true;
        }
        case 19: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            String _result = getStringInfo(data.readString());

            reply.writeNoException();
            reply.writeString(_result);

            return true;
        }
        case 20: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            boolean _result = putStringInfo(data.readString(), data.readString(), data.readString());
            reply.writeNoException();
            reply.writeInt(_result ? 1 : 0);
            return true;
        }
        case 21: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            boolean _result = putIntInfoSync(data.readString(), data.readString());
            reply.writeNoException();
            reply.writeInt(_result ? 1 : 0);
            return true;
        }
        case 22: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            boolean _result = putIntInfo(data.readString(), data.readString());
            reply.writeNoException();
            reply.writeInt(_result ? 1 : 0);
            return true;
        }
        case 23: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            setAdsConfig(data.readString());

            reply.writeNoException();

            return true;
        }
        case 24: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            registerDataChangeListener(ListenerStub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
        }
        case 25: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            cvtDataFromVc102();

            reply.writeNoException();

            return true;
        }
        case 26: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");

            startNewVirusDatabase(VirusUpdateCallBackStub.asInterface(data.readStrongBinder()));

            reply.writeNoException();

            return true;
        }
        case 27: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            startGlobalSharedDb();

            reply.writeNoException();

            return true;
        }
        case 28: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            startGlobalSharePrefs();

            reply.writeNoException();

            return true;
        }
        case 29: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            restartGlobalSharePrefs();
            reply.writeNoException();

            return true;
        }
        case 30: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            restartGlobalSharedDb();
            reply.writeNoException();

            return true;
        }
        case 31: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            // The arguments are read in order: a boolean, a typed IApkResult list, then a string
            // list. Either list may come back null if the caller sent null.
            clearStaleData(data.readInt() != 0, data.createTypedArrayList(IApkResult.CREATOR),
                    data.createStringArrayList());

            reply.writeNoException();

            return true;
        }
        case 32: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            clearStaleScoreBoardAd();

            reply.writeNoException();

            return true;
        }
        case 33: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            clearStaleHomeExternalAd();

            reply.writeNoException();

            return true;
        }
        case 34: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            clearScanNotiHomeExternalAd(data.readString());

            reply.writeNoException();

            return true;
        }
        case 35: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            clearStaleNotiHomeExternalAd();

            reply.writeNoException();

            return true;
        }
        case 36: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            clearTableVirus(data.readString());

            reply.writeNoException();

            return true;
        }
        case 37: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            clearTableAllAppHoles();

            reply.writeNoException();

            return true;
        }
        case 38: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            String _result = loadTableCustomAdvConfig(data.readString(), data.readString(), data.readString());
            reply.writeNoException();
            reply.writeString(_result);
            return true;
        }
        case 39: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");

            AppDownloadInfoBean _arg0;
            // A zero marker means the caller passed null, so no bean data follows in the parcel.
            if (0 != data.readInt()) {
                _arg0 = AppDownloadInfoBean.CREATOR.createFromParcel(data);
            } else {
                _arg0 = null;
            }

            insertDownloadData(_arg0);

            reply.writeNoException();

            return true;
        }
        case 40: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            List _result = getAllDownlaodData();
            reply.writeNoException();
            reply.writeTypedList(_result);
            return true;
        }
        case 41: {
            data.enforceInterface("ks.cm.antivirus.remotedata.IRemoteDataBinder");
            List _result = getAllUninstallIgnoredApk();
            reply.writeNoException();
            reply.writeTypedList(_result);
            return true;
        }
        }
        // Codes not listed here go to Binder, which handles the framework's own codes and reports
        // anything else as unhandled.
        return super.onTransact(code, data, reply, flags);
    }
}
