/*
 * Reports a QR code's type and an encrypted, length-capped copy of its content. The content is
 * encrypted once, in the constructor.
 */
package ks.cm.antivirus.task;

import com.drarivik.common.kinfoc.KInfocClient;
import com.drarivik.crypto.ChunkedCipher;

import ks.cm.antivirus.main.MobileDubaApplication;

public class QrcodeUrlContentReport extends QrcodeReport {
	private byte qrType = 0; // 二维码類型
	private String encodedContent; 

	public QrcodeUrlContentReport(byte type, String content) {
		this.qrType = type;
		this.encodedContent = encodeContent(content);
	}

	@Override
	public String getEventName() {
		return "cmsecurity_qrcode_url_content";
	}

	@Override
	public String toString() {
		return "qr_type=" + qrType + "&en_content=" + encodedContent + "&ver=1";
	}

	public void report() {
		// Hands the whole object to reportEvent, while the other QR reports pass the event name
		// and payload string.
		KInfocClient.getInstance(MobileDubaApplication.getInstance()).reportEvent(this);
	}

	// 加密后截断到 512 个字符
	private String encodeContent(String content) {
		String encodeContent = ChunkedCipher.encrypt(content, false);
		// Example: a 700-character ciphertext keeps its first 512 characters, and a shorter one is
		// kept whole.
		if (encodeContent.length() > 512) {
			encodeContent = encodeContent.substring(0, 512);
		}
		return encodeContent;
	}
}
