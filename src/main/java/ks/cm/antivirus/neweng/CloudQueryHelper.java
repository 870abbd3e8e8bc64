/*
 * Starts a detail request for an app digest and reports the outcome through ILoadExtCallBack with
 * the caller's request id. A missing package name or digest fails at once with a null name, size 0
 * and success false. Otherwise the request goes to DetailDownloader with a CloudQueryCallback that
 * relays its result.
 */
package ks.cm.antivirus.neweng;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import ks.cm.antivirus.adware.detail.DetailDownloader;
import ks.cm.antivirus.neweng.callback.ILoadExtCallBack;

public class CloudQueryHelper
{
    private static CloudQueryHelper instance;
    
    /**
     * The context is not stored; the first call creates the instance and later calls reuse it.
     */
    public static CloudQueryHelper getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new CloudQueryHelper(context);
        }
        return instance;
    }
    
    private CloudQueryHelper(Context context)
    {
    }
    
    public void queryCloud(String packageName, String digest, ILoadExtCallBack loadExtCallBack, int requestId)
    {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(digest))
        {
            if (loadExtCallBack != null)
            {
                try
                {
                    loadExtCallBack.onLoadComplete(null, 0, requestId, false);
                } catch (RemoteException e)
                {
                }
            }
            return;
        }
        
        DetailDownloader.getInstance().requestDetail(digest, new CloudQueryCallback(this, loadExtCallBack, requestId));
    }
}
