/*
 * Answers a request for an app's scan result in one of two ways. If the stored cloud answer is at
 * most 12 hours old, it is returned directly. Otherwise a fresh cloud query runs, and
 * ApkQueryCallback saves and forwards its reply. Listener and result are kept in fields because
 * that callback reads them through its owner. So each call overwrites what an earlier, still
 * pending query will use.
 */
package ks.cm.antivirus.neweng;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import ks.cm.antivirus.neweng.callback.ApkResultCallback;
import ks.cm.antivirus.remotedata.RemoteDataManager;

/**
 * APK 扫描结果实时查询器
 *
 */
public class ApkResultQuery
{
    ApkResultCallback listener;
    ApkResultImpl result;


    /**
     * 12 × 60 × 60 × 1000 = 43,200,000 ms, twelve hours.
     */
    private static long cacheDurationMs = 12 * 60 * 60 * 1000;

    /**
     * 查询一个文件的扫描结果：缓存未过期时直接回调缓存数据，否则查询在线数据。
     * @param path filepath
     * @param listener ApkResultCallback
     * @throws RemoteException
     */
    public void query(String path, ApkResultCallback listener, int type, Context context) throws RemoteException
    {
        result = ApkResultStore.getInstance(context).getResult(path);
        // No callback is made when there is no stored result, when the digest is empty, or when
        // the cache is stale and the service is not connected.
        if ( result != null ) {
            this.listener = listener;
            RemoteDataManager mgr = RemoteDataManager.getInstance();
            String digest = result.getDigest();
            if (!TextUtils.isEmpty(digest))
            {
                if (isCacheFresh(result))
                {
                    // 回调返回缓存数据
                    if (listener != null)
                    {
                    	listener.onApkResult(result, result.cloudQueryTime, type, true);
                    }
                }
                else if (mgr.isConnected())
                {
                    mgr.getRemoteDataBinder().queryCloud(path, digest, new ApkQueryCallback(this), type);
                }
            }
        }
    }

    private boolean isCacheFresh(ApkResultImpl result)
    {
        // Example: a cloudQueryTime of 0 makes the difference the whole current epoch time, far
        // past the window, so the cloud is queried.
        return System.currentTimeMillis() - result.cloudQueryTime <= cacheDurationMs;
    }

}
