package ks.cm.antivirus.remotedata;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback a client hands to the remote data service; the service calls it when a package's
 * adware or privacy state changes.
 */
public interface RemoteDataCallbackHolder extends IInterface {
    void onPackageChanged(String packageName, boolean enable) throws RemoteException;

    void onPackageChangedWithFlag(String packageName, boolean enable, int flag) throws RemoteException;
}
