package ks.cm.antivirus.remotedata;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Result of a virus database update, sent back to the process that asked for it.
 */
public interface IVirusUpdateCallBack extends IInterface {
    void notifyUpdateResult(int updateType, int result) throws RemoteException;
}
