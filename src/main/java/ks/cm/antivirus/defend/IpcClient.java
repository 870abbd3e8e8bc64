package ks.cm.antivirus.defend;

import android.os.RemoteException;

import java.util.List;

/**
 * Calls an app process makes to DefendService over the IPC socket.
 */
public interface IpcClient {
    /** Non-empty only when a server answers. */
    String getServerInfo();

    boolean registerClient(String pkg) throws RemoteException;

    void registerPackage(String pkg) throws RemoteException;

    /** 1: the package should register, 2: it is registered. */
    int getPackageState(String pkg) throws RemoteException;

    void setFullUrlCleanEnabled(boolean on) throws RemoteException;

    void setFinancialUrlCleanEnabled(boolean on) throws RemoteException;

    void setXxxUrlCleanEnabled(boolean on) throws RemoteException;

    void setMedicalUrlCleanEnabled(boolean on) throws RemoteException;

    /** Has the service unpack a native library (LibraryLoader.syncLibraries) and returns its code. */
    int syncLibrary(String libName, List<String> extraLibs, boolean force) throws RemoteException;
}
