/*
 * Callback contract for RemoteDataManager clients: package-change events relayed from the service,
 * plus onConnected once the binder is ready.
 */
package ks.cm.antivirus.remotedata;

/**
 * RemoteDataManager 的连接及回调监听接口
 */

public interface RemoteDataListener {
    void onPackageChanged(String packageName, boolean enable);

    void onPackageChangedWithFlag(String packageName, boolean enable, int flag);

    void onConnected();
}
