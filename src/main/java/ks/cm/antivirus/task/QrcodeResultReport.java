/*
 * Reports the outcome of one scan: content kind, success, operation, QR type, a capped check time,
 * source and a barcode-format code. Every value is fixed in the constructor, and toString joins
 * them for reportData.
 */
package ks.cm.antivirus.task;

import com.google.zxing.BarcodeFormat;
import com.drarivik.common.kinfoc.KInfocClient;

import ks.cm.antivirus.main.MobileDubaApplication;

public class QrcodeResultReport extends QrcodeReport {
	private byte content = 0;
	private byte isSuccess = 0;
	private byte operation = 0;
	private byte qrType = 0; // 二维码類型
	private int checkTime = 0;
	private byte source = 0;
	private byte barcodeType = 0; // 条码类型

	public QrcodeResultReport(byte cnt, byte success, byte op, byte type,
			int time, byte source, BarcodeFormat formatType) {
		this.content = cnt;
		this.isSuccess = success;
		this.operation = op;
		this.qrType = type;
		// Example: 250 becomes 251, 999 becomes 1000, and any value of 1000 or more is sent as
		// 1000.
		this.checkTime = (time < 1000) ? time + 1 : 1000;
		this.source = source;
		this.barcodeType = toBarcodeType(formatType);
	}

	@Override
	public String getEventName() {
		return "cmsecurity_qrcode_result";
	}

	@Override
	public String toString() {
		// This payload uses ver=5, unlike the ver=1 of most other QR reports.
		return "content=" + content + "&is_success=" + isSuccess
				+ "&operation=" + operation + "&qr_type=" + qrType
				+ "&check_time=" + checkTime + "&ver=5&source=" + source
				+ "&barcode_type=" + barcodeType;
	}

	public void report() {
		KInfocClient.getInstance(MobileDubaApplication.getInstance()).reportData(getEventName(), toString(), true);
	}

	/**
	 * Formats not listed here, and null (no code was found), map to 0.
	 */
	private byte toBarcodeType(BarcodeFormat ft) {
		// The null check must come first, because every later branch calls equals on ft. Example:
		// EAN_13 gives 4 and QR_CODE gives 12.
		byte type = 0; // default none
		if (ft == null)
			type = 0;
		else if (ft.equals(BarcodeFormat.UPC_A))
			type = 1;
		else if (ft.equals(BarcodeFormat.UPC_E))
			type = 2;
		else if (ft.equals(BarcodeFormat.EAN_8))
			type = 3;
		else if (ft.equals(BarcodeFormat.EAN_13))
			type = 4;
		else if (ft.equals(BarcodeFormat.CODE_39))
			type = 5;
		else if (ft.equals(BarcodeFormat.CODE_93))
			type = 6;
		else if (ft.equals(BarcodeFormat.CODE_128))
			type = 7;
		else if (ft.equals(BarcodeFormat.CODABAR))
			type = 8;
		else if (ft.equals(BarcodeFormat.ITF))
			type = 9;
		else if (ft.equals(BarcodeFormat.RSS_14))
			type = 10;
		else if (ft.equals(BarcodeFormat.RSS_EXPANDED))
			type = 11;
		else if (ft.equals(BarcodeFormat.QR_CODE))
			type = 12;

		return type;
	}
}
