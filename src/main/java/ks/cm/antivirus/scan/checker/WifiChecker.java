/*
 * Flags a risk when the network the device is connected to advertises no encryption. It finds the
 * connected BSSID among the last scan results and reads that entry's capabilities text.
 */
package ks.cm.antivirus.scan.checker;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.main.MobileDubaApplication;

/**
 * Security-check item: connected to an open (unencrypted) Wi-Fi network.
 */
public class WifiChecker {

    public static boolean isSupported(Context context) {
        return context.getSystemService(Context.WIFI_SERVICE) != null;
    }

    public static boolean hasRisk() {
        WifiManager wm = (WifiManager) MobileDubaApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        // A missing WifiManager gives null info and results, which the check below treats as no
        // risk.
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        List<ScanResult> results = wm == null ? null : wm.getScanResults();
        // With no connection, a connection without a BSSID, or no scan results, the network's
        // encryption cannot be read, so no risk is reported.
        if (info == null || info.getBSSID() == null || results == null) {
            return false;
        }
        for (ScanResult result : results) {
            // Only the scan entry whose BSSID matches the connected one decides the result, and
            // the first match ends the loop.
            if (info.getBSSID().equals(result.BSSID)) {
                String caps = result.capabilities == null ? "" : result.capabilities;
                // Open means none of the four schemes is named. "[ESS]" gives true, while
                // "[WPA2-PSK-CCMP][ESS]" contains "WPA" and gives false. Null capabilities count
                // as empty, so they give true.
                return !(caps.contains("WEP") || caps.contains("WPA") || caps.contains("EAP") || caps.contains("SAE"));
            }
        }
        // If the connected network is not among the scan results, no risk is reported.
        return false;
    }

    /** The user dismissed this item. */
    public static boolean isIgnored() {
        return GlobalPref.getInstance().getBoolean("wifi_risk_ignored", false);
    }
}
