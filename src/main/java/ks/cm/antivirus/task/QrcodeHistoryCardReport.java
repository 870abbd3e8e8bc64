/*
 * Reports an action on a QR history card, sending the caller's content and operation bytes
 * unchanged.
 */
package ks.cm.antivirus.task;

import com.drarivik.common.kinfoc.KInfocClient;

import ks.cm.antivirus.main.MobileDubaApplication;

public class QrcodeHistoryCardReport extends QrcodeReport {
	private byte content = 0;
	private byte operation = 0;

	public QrcodeHistoryCardReport(byte cnt, byte op) {
		this.content = cnt;
		this.operation = op;
	}

	@Override
	public String getEventName() {
		return "cmsecurity_qrcode_history_card";
	}

	@Override
	public String toString() {
		// Example: content 2 and operation 1 give content=2&operation=1&ver=1.
		return "content=" + content + "&operation=" + operation + "&ver=1";
	}

	public void report() {
		KInfocClient.getInstance(MobileDubaApplication.getInstance()).reportData(getEventName(), toString(), true);
	}

}
