/*
 * Reports a scan session's newness flag, operation, speed and open frequency under the scan event
 * name.
 */
package ks.cm.antivirus.task;

import com.drarivik.common.kinfoc.KInfocClient;

import ks.cm.antivirus.main.MobileDubaApplication;

public class QrcodeScanReport extends QrcodeReport {
	private byte isNew = 0; // 是否是新的扫描
	private byte operation = 0;
	private int speed = 0;
	private int frequencyOpen = 0;
	
	public QrcodeScanReport(byte isNew, byte operation, int speed, int frequencyOpen){
		this.isNew = isNew;
		this.operation = operation;
		this.speed = speed;
		this.frequencyOpen = frequencyOpen;
	}

	@Override
	public String getEventName() {
		return "cmsecurity_qrcode_scan";
	}

	@Override
	public String toString() {
		// ver=6 sits between speed and frequency_open; the fields keep this order in the payload.
		return "is_new=" + isNew + "&operation=" + operation + "&speed="
				+ speed + "&ver=6&frequency_open=" + frequencyOpen;
	}

	public void report() {
		KInfocClient.getInstance(MobileDubaApplication.getInstance()).reportData(getEventName(), toString(), true);
	}

}
