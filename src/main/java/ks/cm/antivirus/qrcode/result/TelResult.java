/*
 * Shows a phone number as title, with zxing's title for it as the content line. The action uses
 * ACTION_DIAL, which opens the dialler with the number filled in but leaves placing the call to
 * the user.
 */
package ks.cm.antivirus.qrcode.result;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alterel.security_qrcode.R;
import com.google.zxing.Result;
import com.google.zxing.client.result.TelParsedResult;

/**
 * A phone number; its action opens the dialler with it.
 */
public class TelResult extends DecodeResult {

    private final String telUri;

    TelResult(Context context, Result rawResult, TelParsedResult parsed) {
        super(context, rawResult, parsed, R.string.iconfont_phone, R.string.intl_qr_scanned_button_call, (byte) 3);
        // The tel: URI built by zxing is kept for the intent, separately from the plain number
        // shown as title.
        telUri = parsed.getTelURI();
        title = parsed.getNumber();
        majorContent = parsed.getTitle();
    }

    @Override
    public void performAction(int index) {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(telUri)));
    }
}
