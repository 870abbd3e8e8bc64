/*
 * Reports an action in the QR history screen, sending only the caller's operation byte under the
 * history event name.
 */
package ks.cm.antivirus.task;

import com.drarivik.common.kinfoc.KInfocClient;

import ks.cm.antivirus.main.MobileDubaApplication;

public class QrcodeHistoryReport extends QrcodeReport {
	private byte operation = 0;

	public QrcodeHistoryReport(byte op) {
		this.operation = op;
	}

	@Override
	public String getEventName() {
		return "cmsecurity_qrcode_history";
	}

	@Override
	public String toString() {
		return "operation=" + operation + "&ver=1";
	}

	public void report() {
		KInfocClient.getInstance(MobileDubaApplication.getInstance()).reportData(getEventName(), toString(), true);
	}

}
