/*
 * Flags NFC as a risk while the device's adapter is switched on. It reports the item as applicable
 * only on devices that have NFC.
 */
package ks.cm.antivirus.scan.checker;

import android.content.Context;
import android.nfc.NfcAdapter;

import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.main.MobileDubaApplication;

/**
 * Security-check item: NFC left switched on.
 */
public class NfcChecker {

    public static boolean isSupported(Context context) {
        // A null default adapter means the device has no NFC hardware.
        return NfcAdapter.getDefaultAdapter(context) != null;
    }

    public static boolean hasRisk() {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(MobileDubaApplication.getInstance());
        // Uses the application context, so it works without a caller's context. A missing adapter
        // counts as no risk.
        return adapter != null && adapter.isEnabled();
    }

    /** The user dismissed this item. */
    public static boolean isIgnored() {
        // Stays false until something stores true under this key.
        return GlobalPref.getInstance().getBoolean("nfc_risk_ignored", false);
    }
}
