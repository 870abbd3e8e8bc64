package ks.cm.antivirus.neweng;

import android.os.RemoteException;

import ks.cm.antivirus.adware.detail.DetailListener;
import ks.cm.antivirus.neweng.callback.ILoadExtCallBack;

class CloudQueryCallback implements DetailListener {
	final CloudQueryHelper outer;
	final ILoadExtCallBack callback;
	/**
	 * Holds the caller's requestId, passed back as the third argument of onLoadComplete.
	 */
	final int resultType;
    
    CloudQueryCallback(CloudQueryHelper outer, ILoadExtCallBack loadExtCallBack, int resultType) {
    	this.outer = outer;
    	this.callback = loadExtCallBack;
    	this.resultType = resultType;
    }
    
    public void onStart(String query)
    {
    	
    }
    
    /**
     * A null callback means nothing is reported. A RemoteException from the caller's side is
     * dropped.
     */
    public void onResult(boolean success, String key, String name, long size) {
        if (callback != null) {
            try {
                ILoadExtCallBack loadExtCallBack = callback;
                loadExtCallBack.onLoadComplete(name, size, resultType, success);
            } catch (RemoteException e) {
            }
        }
    }
}
