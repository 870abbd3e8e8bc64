/*
 * Wraps a zxing e-mail result for display and action. The constructor shows the joined recipients
 * as title, with subject and body as the two content lines. The parsed result is kept so
 * performAction can read recipients, subject and body again when tapped and build a send-to intent
 * from them.
 */
package ks.cm.antivirus.qrcode.result;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alterel.security_qrcode.R;
import com.google.zxing.Result;
import com.google.zxing.client.result.EmailAddressParsedResult;

/**
 * An e-mail to write; its action opens the mail app with address, subject and body.
 */
public class EmailResult extends DecodeResult {

    private final EmailAddressParsedResult mail;

    EmailResult(Context context, Result rawResult, EmailAddressParsedResult parsed) {
        super(context, rawResult, parsed, R.string.iconfont_email, R.string.intl_qr_scanned_button_send, (byte) 5);
        mail = parsed;
        title = join(parsed.getTos());
        majorContent = parsed.getSubject();
        minorContent = parsed.getBody();
    }

    @Override
    public void performAction(int index) {
        // Only the first recipient goes into the mailto URI. With a null or empty recipient array
        // the URI is just "mailto:", so the mail app opens with no address filled in; subject and
        // body still travel as extras.
        String to = mail.getTos() != null && mail.getTos().length > 0 ? mail.getTos()[0] : "";
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, mail.getSubject());
        intent.putExtra(Intent.EXTRA_TEXT, mail.getBody());
        startActivity(intent);
    }
}
