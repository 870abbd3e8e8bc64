/*
 * Turns each IpcClient call into one request over the socket: a method name and one string
 * argument, with the answer read back as a string. Booleans travel as "1" or "0", and numeric
 * answers are parsed. The shared call helper turns I/O failures into RemoteException.
 */
package ks.cm.antivirus.defend;

import android.os.RemoteException;

import java.io.IOException;
import java.util.List;

import ks.cm.antivirus.ipc.IpcSocket;

/**
 * IpcClient over an IpcSocket. A call that cannot reach the server throws RemoteException.
 */
class IpcClientImpl implements IpcClient {
    private final IpcSocket socket;

    IpcClientImpl(IpcSocket socket) {
        this.socket = socket;
    }

    /**
     * The IOException text goes into the RemoteException message. Every public method except
     * getServerInfo lets that exception reach its caller.
     */
    private String call(String method, String arg) throws RemoteException {
        try {
            return socket.call(method, arg);
        } catch (IOException e) {
            throw new RemoteException(method + ": " + e);
        }
    }

    @Override
    public String getServerInfo() {
        // Any failure, including an unreachable server, yields the empty string, so an empty
        // result means no server answered.
        try {
            return call("getServerInfo", "");
        } catch (RemoteException e) {
            return "";
        }
    }

    @Override
    public boolean registerClient(String pkg) throws RemoteException {
        // Only an exact "1" answer counts as success; any other answer, including the empty
        // string, gives false.
        return "1".equals(call("registerClient", pkg));
    }

    @Override
    public void registerPackage(String pkg) throws RemoteException {
        call("registerPackage", pkg);
    }

    @Override
    public int getPackageState(String pkg) throws RemoteException {
        try {
            // A non-numeric answer such as the empty string maps to 0, which is neither of the
            // documented states.
            return Integer.parseInt(call("getPackageState", pkg));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void setFullUrlCleanEnabled(boolean on) throws RemoteException {
        call("setFullUrlCleanEnabled", on ? "1" : "0");
    }

    @Override
    public void setFinancialUrlCleanEnabled(boolean on) throws RemoteException {
        call("setFinancialUrlCleanEnabled", on ? "1" : "0");
    }

    @Override
    public void setXxxUrlCleanEnabled(boolean on) throws RemoteException {
        call("setXxxUrlCleanEnabled", on ? "1" : "0");
    }

    @Override
    public void setMedicalUrlCleanEnabled(boolean on) throws RemoteException {
        call("setMedicalUrlCleanEnabled", on ? "1" : "0");
    }

    @Override
    public int syncLibrary(String libName, List<String> extraLibs, boolean force) throws RemoteException {
        // One line each: the force flag, the library, then the extra libraries.
        StringBuilder arg = new StringBuilder(force ? "1" : "0").append('\n').append(libName);
        // Example: force true, library "a" and extras ["b", "c"] give "1\na\nb\nc". A null list
        // sends only the flag line and the library line.
        if (extraLibs != null) {
            for (String lib : extraLibs) {
                arg.append('\n').append(lib);
            }
        }
        try {
            // Unlike getPackageState, a non-numeric answer here is treated as an error and becomes
            // RemoteException.
            return Integer.parseInt(call("syncLibrary", arg.toString()));
        } catch (NumberFormatException e) {
            throw new RemoteException("syncLibrary failed in the service");
        }
    }
}
