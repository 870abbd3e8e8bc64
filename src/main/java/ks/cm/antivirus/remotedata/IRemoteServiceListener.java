package ks.cm.antivirus.remotedata;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The one-slot listener of the remote data service; notifyListener calls onEvent.
 */
public interface IRemoteServiceListener extends IInterface {
    void onEvent() throws RemoteException;
}
