/*
 * Reports the QR code activity event through KInfocClient with a fixed payload.
 */
package ks.cm.antivirus.task;

import com.drarivik.common.kinfoc.KInfocClient;

import ks.cm.antivirus.main.MobileDubaApplication;

public class QrcodeActivityReport extends QrcodeReport {

	@Override
	public String getEventName() {
		return "cmsecurity_qrcode_activity";
	}

	@Override
	public String toString() {
		// The condition is the literal true, so the payload is always server_activity=1&ver=1.
		return "server_activity=" + (true ? 1 : 0) + "&ver=" + 1;
	}

	public void report() {
		KInfocClient.getInstance(MobileDubaApplication.getInstance()).reportData(getEventName(), toString(), true);
	}

}
