/*
 * Service-side singleton that owns the binder stub clients receive from getBinder, plus the
 * callback holder and APK data cache that the stub reads and writes directly through
 * package-private fields.
 */
package ks.cm.antivirus.remotedata;

import android.os.IBinder;

public class RemoteDataServiceManager {
    private final static String TAG = RemoteDataServiceManager.class.getSimpleName();
    private static RemoteDataServiceManager instance = null;

    private RemoteDataBinder binderStub = null;
    RemoteDataCallbackHolder callback = null;
    ApkDataCache apkDataCache = null;

    public RemoteDataServiceManager() {
        binderStub = new RemoteDataServiceImpl(this);
        apkDataCache = new ApkDataCache();
    }

    public synchronized static RemoteDataServiceManager getInstance() {
        if (instance == null) {
            instance = new RemoteDataServiceManager();
        }
        return instance;
    }

    public IBinder getBinder() {
        return binderStub.asBinder();
    }

    final String trimProcessSuffix(String processName) {
        // Everything from the first ':' is dropped, e.g. "a.b:push" becomes "a.b". A name without
        // ':' is returned unchanged, and a null name throws NullPointerException.
        int index = processName.indexOf(":");
        return index != -1 ? processName.substring(0, index) : processName;
    }
}
