/*
 * Listens on MonitorManager's TYPE_SECOND channel for results dispatched by DetailDownloader and
 * writes each non-empty detail through the content provider into adrule_cloud_ext; the singleton
 * registers itself in its constructor, so events arrive once getInstance is first called.
 */
package ks.cm.antivirus.adware.detail;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import ks.cm.antivirus.main.MobileDubaApplication;
import ks.cm.antivirus.monitor.MonitorCallback;
import ks.cm.antivirus.monitor.MonitorManager;
import ks.cm.antivirus.provider.AdCloudExtInfoProvider;

class DetailResultReceiver implements MonitorCallback {
	
	private static DetailResultReceiver instance = null;
	private Context context = null;
	
	static synchronized DetailResultReceiver getInstance() {
		if (instance == null) {
			instance = new DetailResultReceiver();
		}
		return instance;
	}
	
	private DetailResultReceiver() {
		context = MobileDubaApplication.getInstance();
		MonitorManager.getInstance().addMonitor(MonitorManager.TYPE_SECOND, this, 1342177279);
	}
	
	@Override
	public int handleEvent(int channel, Object msg1, Object msg2) {
		if (channel == MonitorManager.TYPE_SECOND) {
			try {
				// A payload of the wrong type throws ClassCastException, which the catch swallows;
				// the handler returns 0 in every case.
				String key = (String) msg1;
				DetailResult event = (DetailResult) msg2;
				if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(event.detail)) {
					onDetailResult(key, event.detail, event.time);
				}
			} catch (Exception e) {}
		}
		
		return 0;
	}
	
	/** Stores the detail in the cloud-ext table, keyed by the digest; a newer one replaces it. */
	private void onDetailResult(String key, String detail, long timestamp) {
		ContentValues values = new ContentValues();
		values.put("signmd5", key);
		values.put("extinfo", detail);
		// The timestamp is the millisecond time DetailDownloader took when the fetch finished.
		values.put("uptime", timestamp);
		context.getContentResolver().insert(AdCloudExtInfoProvider.ConvertUri("adrule_cloud_ext"), values);
	}
}
