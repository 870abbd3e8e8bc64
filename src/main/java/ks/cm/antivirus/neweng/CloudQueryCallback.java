/*
 * Adapts a detail download listener to an ILoadExtCallBack, forwarding the name, size, success
 * flag and the caller's request id. Remote exceptions from the callback are dropped, and a null
 * callback makes results a no-op.
 */
package ks.cm.antivirus.neweng;

import android.os.RemoteException;

import ks.cm.antivirus.adware.detail.DetailListener;
import ks.cm.antivirus.neweng.callback.ILoadExtCallBack;

class CloudQueryCallback implements DetailListener {
	final CloudQueryHelper outer;
	final ILoadExtCallBack callback;
	final int requestId;
    
    CloudQueryCallback(CloudQueryHelper outer, ILoadExtCallBack loadExtCallBack, int requestId) {
    	this.outer = outer;
    	this.callback = loadExtCallBack;
    	this.requestId = requestId;
    }
    
    public void onStart(String query)
    {
    	
    }
    
    public void onResult(boolean success, String key, String name, long size) {
        if (callback != null) {
            try {
                callback.onLoadComplete(name, size, requestId, success);
            } catch (RemoteException e) {
            }
        }
    }
}
