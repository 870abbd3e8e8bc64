package ks.cm.antivirus.qrcode.result;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alterel.security_qrcode.R;
import com.google.zxing.Result;
import com.google.zxing.client.result.URIParsedResult;

import java.util.Locale;

/**
 * A web or other address. Web addresses (http, https) are checked online, unless their host is
 * local: localhost, *.local, or a loopback, private or link-local IPv4 address.
 */
public class UriResult extends DecodeResult {

    private static final String LOCAL_HOST =
            "localhost|.*\\.local|127\\..*|10\\..*|192\\.168\\..*|169\\.254\\..*|172\\.(1[6-9]|2\\d|3[01])\\..*";

    private final Uri uri;

    UriResult(Context context, Result rawResult, URIParsedResult parsed) {
        super(context, rawResult, parsed, R.string.iconfont_link, R.string.intl_qr_scanned_button_open, (byte) 1);
        uri = Uri.parse(parsed.getURI());
        title = parsed.getURI();
        majorContent = parsed.getTitle();
    }

    public boolean isWebUrl() {
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    public boolean isLocalUrl() {
        String host = uri.getHost();
        return host != null && host.toLowerCase(Locale.US).matches(LOCAL_HOST);
    }

    public boolean isSecurityCheckable() {
        return isWebUrl();
    }

    public boolean isSecurityChecked() {
        return isLocalUrl();
    }

    /** 6 for a local address, 7 (unknown) for any other until a check answers. */
    @Override
    public byte getRiskLevel() {
        return (byte) (isLocalUrl() ? 6 : 7);
    }

    @Override
    public void performAction(int index) {
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
