package ks.cm.antivirus.qrcode.result;

import android.content.Context;

import com.alterel.security_qrcode.R;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

/**
 * Plain text, and any content no other result type takes; its action copies the text.
 */
public class TextResult extends DecodeResult {

    TextResult(Context context, Result rawResult, ParsedResult parsed) {
        super(context, rawResult, parsed, R.string.iconfont_text, R.string.intl_qr_scanned_button_copy, (byte) 2);
    }

    @Override
    public void performAction(int index) {
        copyText(getTitle());
    }
}
