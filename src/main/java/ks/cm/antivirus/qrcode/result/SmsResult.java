/*
 * Wraps a zxing SMS result. All numbers, joined, form the title, with subject and body as content
 * lines. The parsed result is kept so performAction can open the messaging app with an smsto:
 * intent and the body prefilled.
 */
package ks.cm.antivirus.qrcode.result;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alterel.security_qrcode.R;
import com.google.zxing.Result;
import com.google.zxing.client.result.SMSParsedResult;

/**
 * A text message to send; its action opens the messaging app with number and body.
 */
public class SmsResult extends DecodeResult {

    private final SMSParsedResult sms;

    SmsResult(Context context, Result rawResult, SMSParsedResult parsed) {
        super(context, rawResult, parsed, R.string.iconfont_sms, R.string.intl_qr_scanned_button_send, (byte) 4);
        sms = parsed;
        title = join(parsed.getNumbers());
        majorContent = parsed.getSubject();
        minorContent = parsed.getBody();
    }

    @Override
    public void performAction(int index) {
        // Only the first number is addressed, though the title lists them all. The body goes in
        // the "sms_body" extra rather than in the URI.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + sms.getNumbers()[0]));
        intent.putExtra("sms_body", sms.getBody());
        startActivity(intent);
    }
}
