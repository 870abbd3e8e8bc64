/*
 * Reports user feedback from the QR feature, together with the device's network type, as one
 * query-style string.
 */
package ks.cm.antivirus.task;

import com.drarivik.common.kinfoc.KInfocClient;

import ks.cm.antivirus.common.util.DeviceInfo;
import ks.cm.antivirus.main.MobileDubaApplication;

public class QrcodeFeedbackReport extends QrcodeReport {
	private byte network = 0;
	private String content;
	private String mail;

	public QrcodeFeedbackReport(String feedBackContent, String acceptMail) {
		// The network type is read when the report is built, not when report is called.
		network = toNetworkType(DeviceInfo.getNetworkTypeCode());
		this.content = feedBackContent;
		this.mail = acceptMail;
	}

	@Override
	public String getEventName() {
		return "cmsecurity_qrcode_feedback";
	}

	@Override
	public String toString() {
		// Content and mail are inserted as given; a null value appears as the text null.
		return "net=" + network + "&content=" + content + "&mail=" + mail
				+ "&ver=1";
	}

	public void report() {
		KInfocClient.getInstance(MobileDubaApplication.getInstance()).reportData(getEventName(), toString(), true);
	}

	/*
	 * Codes 1 to 4 are kept, -1 becomes 5 and any other code becomes 6.
	 */
	public static byte toNetworkType(int networkType) {
		// The initial 0 is always replaced, so the result is always 1 to 6.
		byte nt = 0;
		switch (networkType) {
		case 1:
			nt = 1;
			break;
		case 2:
			nt = 2;
			break;
		case 3:
			nt = 3;
			break;
		case 4:
			nt = 4;
			break;
		case -1:
			nt = 5;
			break;
		default:
			nt = 6;
			break;
		}

		return nt;
	}
}
