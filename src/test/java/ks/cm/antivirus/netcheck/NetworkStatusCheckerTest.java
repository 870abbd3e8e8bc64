/*
 * Checks NetworkStatusChecker with Robolectric's Wi-Fi and NFC shadows. An open network and
 * enabled NFC each count as errors. Storage and features stay safe. Setting wifi_risk_ignored
 * turns the Wi-Fi error into a warning. An encrypted network with NFC off gives no errors.
 */
package ks.cm.antivirus.netcheck;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowWifiInfo;

import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.netcheck.NetworkStatusChecker.TYPE;

@RunWith(RobolectricTestRunner.class)
public class NetworkStatusCheckerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NetworkStatusChecker checker = new NetworkStatusChecker();

    /**
     * Connects to a fake access point and lists one scan result with the same BSSID. That result's
     * capabilities string is the only security information the checker can find.
     */
    private void connectTo(String capabilities) {
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(wm).setConnectionInfo(info);
        ScanResult result = new ScanResult();
        result.BSSID = "00:11:22:33:44:55";
        result.capabilities = capabilities;
        shadowOf(wm).setScanResults(Collections.singletonList(result));
    }

    /**
     * Declares the NFC feature and hardware before the adapter is fetched, then sets whether it is
     * enabled.
     */
    private void nfc(boolean enabled) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(enabled);
    }

    @Test
    public void openWifiAndNfcOnAreErrorsUntilIgnored() {
        // "[ESS]" names no encryption, so the network counts as open.
        connectTo("[ESS]");
        nfc(true);

        assertEquals(NetworkStatusChecker.RESULT_ERROR, checker.getStatus(TYPE.WIFI_STATUS));
        assertEquals(NetworkStatusChecker.RESULT_ERROR, checker.getStatus(TYPE.NFC_STATUS));
        assertEquals(NetworkStatusChecker.RESULT_SAFE, checker.getStatus(TYPE.STORAGE_STATUS));
        assertEquals(NetworkStatusChecker.RESULT_SAFE, checker.getStatus(TYPE.FEATURE_STATUS));
        // The count is 2: Wi-Fi and NFC are errors; storage and features are not.
        assertEquals(2, checker.countErrorTypes());

        GlobalPref.getInstance().putBoolean("wifi_risk_ignored", true);
        // Ignoring the Wi-Fi risk makes Wi-Fi a warning, which is not counted, so the count drops
        // to 1.
        assertEquals(NetworkStatusChecker.RESULT_WARNING, checker.getStatus(TYPE.WIFI_STATUS));
        assertEquals(1, checker.countErrorTypes());
    }

    @Test
    public void encryptedWifiAndNfcOffAreSafe() {
        // A WPA2 capabilities string makes the network count as encrypted.
        connectTo("[WPA2-PSK-CCMP][ESS]");
        nfc(false);

        assertEquals(NetworkStatusChecker.RESULT_SAFE, checker.getStatus(TYPE.WIFI_STATUS));
        assertEquals(NetworkStatusChecker.RESULT_SAFE, checker.getStatus(TYPE.NFC_STATUS));
        assertEquals(0, checker.countErrorTypes());
    }
}
