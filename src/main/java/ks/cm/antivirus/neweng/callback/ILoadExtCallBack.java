package ks.cm.antivirus.neweng.callback;

import android.os.IInterface;
import android.os.RemoteException;

/** Binder callback that receives a cloud detail lookup: detail JSON, its time, the request id. */
public interface ILoadExtCallBack extends IInterface {
    void onLoadComplete(String detail, long time, int requestId, boolean success) throws RemoteException;
}
