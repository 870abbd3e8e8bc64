/*
 * Shows a Wi-Fi network by SSID, with its encryption type and a formatted password line. The
 * action first copies the password with copyText, then opens the system Wi-Fi settings, so the
 * user can pick the network and paste the password.
 */
package ks.cm.antivirus.qrcode.result;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.alterel.security_qrcode.R;
import com.google.zxing.Result;
import com.google.zxing.client.result.WifiParsedResult;

/**
 * A Wi-Fi network; its action copies the password and opens the Wi-Fi settings to join.
 */
public class WifiResult extends DecodeResult {

    private final String password;

    WifiResult(Context context, Result rawResult, WifiParsedResult parsed) {
        super(context, rawResult, parsed, R.string.iconfont_wifi, R.string.intl_qr_scanned_button_connect, (byte) 7);
        password = parsed.getPassword();
        title = parsed.getSsid();
        majorContent = parsed.getNetworkEncryption();
        // With no password the content line stays null rather than becoming a formatted line with
        // an empty value.
        minorContent = password == null ? null : context.getString(R.string.intl_qr_wifi_password, password);
    }

    @Override
    public void performAction(int index) {
        // With no password nothing is copied, but the settings screen still opens.
        if (password != null) {
            copyText(password);
        }
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
