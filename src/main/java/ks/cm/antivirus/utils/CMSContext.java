/*
 * Wraps a context so that it presents itself as the application context and sends
 * component-callback registration to the application instance rather than the wrapped base; other
 * calls reach the base through ContextWrapper.
 */
package ks.cm.antivirus.utils;

import android.annotation.SuppressLint;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import ks.cm.antivirus.main.MobileDubaApplication;

public class CMSContext extends ContextWrapper {

	private static final String TAG = "CMSContext";
	
	public CMSContext(Context base) {
		super(base);
	}
	
	@SuppressLint("NewApi")
    @Override
    public void registerComponentCallbacks (ComponentCallbacks callback) {
	    MobileDubaApplication.getInstance().registerComponentCallbacks(callback);
	}
	
	@SuppressLint("NewApi")
    @Override
    public void unregisterComponentCallbacks (ComponentCallbacks callback) {
        MobileDubaApplication.getInstance().unregisterComponentCallbacks(callback);
    }

	@Override
	public Context getApplicationContext() {
		// Returning the wrapper instead of the base's application context keeps the callback
		// overrides in effect for code that asks for the application context.
		return this;
	}

	@Override
	public PackageManager getPackageManager() {
		return super.getPackageManager();
	}
}
