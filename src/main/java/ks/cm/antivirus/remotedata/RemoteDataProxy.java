/*
 * Client side of the remote data service. Each RemoteDataBinder method builds a Parcel with args
 * or binderArg, sends it with send under that method's transaction code, and reads any result from
 * the reply. The service side must read arguments and write results in the same order and under
 * the same codes. send recycles the request Parcel; helpers that read a result recycle the reply
 * in finally.
 */
package ks.cm.antivirus.remotedata;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import ks.cm.antivirus.neweng.IApkResult;
import ks.cm.antivirus.neweng.callback.ILoadExtCallBack;
import ks.cm.antivirus.scan.appupgradehole.AppDownloadInfoBean;
import ks.cm.antivirus.scan.appupgradehole.AppUpgradeHoleBean;

/**
 * Client side of RemoteDataBinder: each call is written to a Parcel in the order RemoteDataStub
 * reads it and sent with the stub's transaction code.
 */
class RemoteDataProxy implements RemoteDataBinder {
    /**
     * Written first in every request; if it differs from the service's descriptor, the far side's
     * enforceInterface rejects the call.
     */
    private static final String DESCRIPTOR = "ks.cm.antivirus.remotedata.IRemoteDataBinder";
    private final IBinder remote;

    RemoteDataProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * Writes the interface token, then each value in order: a Boolean as int 1 or 0, an Integer as
     * int, anything else cast to String. A null value goes out as a null string. Any other type
     * fails the String cast with ClassCastException. Example: args("pkg", true) writes the token,
     * "pkg", then 1.
     */
    private static Parcel args(Object... values) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        for (Object v : values) {
            if (v instanceof Boolean) {
                data.writeInt((Boolean) v ? 1 : 0);
            } else if (v instanceof Integer) {
                data.writeInt((Integer) v);
            } else {
                data.writeString((String) v);
            }
        }
        return data;
    }

    /**
     * The token followed by one binder, or a null binder when callback is null.
     */
    private static Parcel binderArg(IInterface callback) {
        Parcel data = args();
        data.writeStrongBinder(callback != null ? callback.asBinder() : null);
        return data;
    }

    /** Sends data (recycled here) and returns the reply after its exception header. */
    private Parcel send(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flags 0 make the call synchronous, so every method here blocks until the service
            // replies.
            remote.transact(code, data, reply, 0);
            reply.readException();
        } catch (RemoteException e) {
            reply.recycle();
            throw e;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            // The request Parcel is recycled on every path, so callers must not reuse it after
            // send.
            data.recycle();
        }
        return reply;
    }

    private void call(int code, Parcel data) throws RemoteException {
        // The reply of a void call is discarded right away.
        send(code, data).recycle();
    }

    private boolean callBoolean(int code, Parcel data) throws RemoteException {
        Parcel reply = send(code, data);
        try {
            // Booleans come back as ints; any nonzero value is true.
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
        }
    }

    private String callString(int code, Parcel data) throws RemoteException {
        Parcel reply = send(code, data);
        try {
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public void setCallbackHolder(RemoteDataCallbackHolder callback) throws RemoteException {
        call(1, binderArg(callback));
    }

    @Override
    public ApkData getApkData(String packageName) throws RemoteException {
        Parcel reply = send(2, args(packageName));
        try {
            // The service writes an int presence marker first: nonzero means an ApkData follows, 0
            // means none and gives null.
            return reply.readInt() != 0 ? ApkData.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
        }
    }

    @Override
    public List<ApkData> getApkDataList() throws RemoteException {
        Parcel reply = send(3, args());
        try {
            // createTypedArrayList reads a count then that many items; a negative count yields
            // null instead of a list.
            return reply.createTypedArrayList(ApkData.CREATOR);
        } finally {
            reply.recycle();
        }
    }

    @Override
    public void queryCloud(String path, String digest, ILoadExtCallBack callback, int requestId) throws RemoteException {
        // Wire order is path, digest, callback binder, then requestId.
        Parcel data = args(path, digest);
        data.writeStrongBinder(callback != null ? callback.asBinder() : null);
        data.writeInt(requestId);
        call(4, data);
    }

    @Override
    public boolean isAdMonitorOn() throws RemoteException {
        return callBoolean(5, args());
    }

    @Override
    public void setAdMonitorOn(boolean on) throws RemoteException {
        call(6, args(on));
    }

    @Override
    public boolean isDefendEnabled() throws RemoteException {
        return callBoolean(7, args());
    }

    @Override
    public void setDefendDisabled(boolean disable) throws RemoteException {
        call(8, args(disable));
    }

    @Override
    public boolean isAppWhitelisted(String packageName) throws RemoteException {
        return callBoolean(9, args(packageName));
    }

    @Override
    public boolean isAppBlocked(String packageName) throws RemoteException {
        return callBoolean(10, args(packageName));
    }

    @Override
    public boolean hasAppRule(String pkg) throws RemoteException {
        return callBoolean(11, args(pkg));
    }

    @Override
    public String getRuleValue(String processName) throws RemoteException {
        return callString(12, args(processName));
    }

    @Override
    public boolean saveRule(String processName, String signMd5, String rule) throws RemoteException {
        return callBoolean(13, args(processName, signMd5, rule));
    }

    @Override
    public boolean enableRule(String procName, String signMd5) throws RemoteException {
        return callBoolean(14, args(procName, signMd5));
    }

    @Override
    public boolean disableRule(String procName, String signMd5) throws RemoteException {
        return callBoolean(15, args(procName, signMd5));
    }

    @Override
    public boolean removeRule(String procName, String signMd5) throws RemoteException {
        return callBoolean(16, args(procName, signMd5));
    }

    @Override
    public boolean isRuleEnabled(String procName, String signMd5) throws RemoteException {
        return callBoolean(17, args(procName, signMd5));
    }

    @Override
    public String[] getEnabledPackages() throws RemoteException {
        Parcel reply = send(18, args());
        try {
            // Gives null when the service wrote a negative length.
            return reply.createStringArray();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public String getPolicyRuleValue(String processName) throws RemoteException {
        return callString(19, args(processName));
    }

    @Override
    public boolean updatePolicy(String pkgName, String signMd5, String rule) throws RemoteException {
        return callBoolean(20, args(pkgName, signMd5, rule));
    }

    @Override
    public boolean removePolicy(String packageName, String signMd5) throws RemoteException {
        return callBoolean(21, args(packageName, signMd5));
    }

    @Override
    public boolean isPolicyEnabled(String packageName, String signMd5) throws RemoteException {
        return callBoolean(22, args(packageName, signMd5));
    }

    @Override
    public void scheduleRuleCheck(String packageName) throws RemoteException {
        call(23, args(packageName));
    }

    @Override
    public void setListener(IRemoteServiceListener listener) throws RemoteException {
        call(24, binderArg(listener));
    }

    @Override
    public void notifyListener() throws RemoteException {
        call(25, args());
    }

    @Override
    public void setVirusUpdateCallback(IVirusUpdateCallBack callback) throws RemoteException {
        call(26, binderArg(callback));
    }

    @Override
    public void onCreate() throws RemoteException {
        call(27, args());
    }

    @Override
    public void onBind() throws RemoteException {
        call(28, args());
    }

    @Override
    public void onUnbind() throws RemoteException {
        call(29, args());
    }

    @Override
    public void onScanStart() throws RemoteException {
        call(30, args());
    }

    @Override
    public void onScanResult(boolean bScanSuccess, List<IApkResult> apkList, List<String> whiteList) throws RemoteException {
        // The flag goes first, then apkList and whiteList; writeTypedList writes -1 for a null
        // list, so the service can tell null from empty.
        Parcel data = args(bScanSuccess);
        data.writeTypedList(apkList);
        data.writeStringList(whiteList);
        call(31, data);
    }

    @Override
    public void onScanFinish() throws RemoteException {
        call(32, args());
    }

    @Override
    public void onStop() throws RemoteException {
        call(33, args());
    }

    @Override
    public void onPackageAdded(String packageName) throws RemoteException {
        call(34, args(packageName));
    }

    @Override
    public void onDestroy() throws RemoteException {
        call(35, args());
    }

    @Override
    public void onPackageRemoved(String packageName) throws RemoteException {
        call(36, args(packageName));
    }

    @Override
    public void disableGcmTheft() throws RemoteException {
        call(37, args());
    }

    @Override
    public String getCloudValue(String section, String item, String defValue) throws RemoteException {
        return callString(38, args(section, item, defValue));
    }

    @Override
    public void addDownloadTask(AppDownloadInfoBean task) throws RemoteException {
        Parcel data = args();
        // The same presence-marker scheme as the getApkData reply: 1 and then the bean's fields,
        // or 0 alone for null.
        if (task != null) {
            data.writeInt(1);
            task.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
        call(39, data);
    }

    @Override
    public List<AppDownloadInfoBean> getDownloadTasks() throws RemoteException {
        Parcel reply = send(40, args());
        try {
            // Rebuilt through AppDownloadInfoBean.CREATOR, so the bean's read order must match
            // whatever the service writes.
            return reply.createTypedArrayList(AppDownloadInfoBean.CREATOR);
        } finally {
            reply.recycle();
        }
    }

    @Override
    public List<AppUpgradeHoleBean> getUpgradeHoles() throws RemoteException {
        Parcel reply = send(41, args());
        try {
            // Like getDownloadTasks, but rebuilt through AppUpgradeHoleBean.CREATOR.
            return reply.createTypedArrayList(AppUpgradeHoleBean.CREATOR);
        } finally {
            reply.recycle();
        }
    }

    @Override
    public void addAdwareApp(String packageName) throws RemoteException {
        call(42, args(packageName));
    }
}
