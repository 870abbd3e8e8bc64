/*
 * Reports how a QR scanning session ended, sending the history count and a scan status under the
 * exit event name.
 */
package ks.cm.antivirus.task;

import com.drarivik.common.kinfoc.KInfocClient;

import ks.cm.antivirus.main.MobileDubaApplication;

public class QrcodeExitReport extends QrcodeReport {
	private int historyAmount = 0; // 历史记录数量
	private byte scanStatus = 0; // 扫描成功与否

	public QrcodeExitReport(int amount, boolean success) {
		this.historyAmount = amount;
		// 1 marks a successful scan and 2 a failed one, so a built report never sends 0.
		scanStatus = (byte) (success ? 1 : 2);
	}

	@Override
	public String getEventName() {
		return "cmsecurity_qrcode_exit";
	}

	@Override
	public String toString() {
		// Example: 4 history entries and a failed scan give history_amount=4&scan_status=2&ver=1.
		return "history_amount=" + historyAmount + "&scan_status="
				+ scanStatus + "&ver=1";
	}

	public void report() {
		KInfocClient.getInstance(MobileDubaApplication.getInstance()).reportData(getEventName(), toString(), true);
	}

}
