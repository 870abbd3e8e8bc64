package ks.cm.antivirus.scan.checker;

import android.content.Context;
import android.os.Environment;

import ks.cm.antivirus.main.GlobalPref;

/**
 * Security-check item for the storage card. The tree holds no rule for what makes the card a
 * risk, so this item only reports whether it applies.
 */
public class StorageChecker {

    public static boolean isSupported(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean hasRisk() {
        return false;
    }

    /** The user dismissed this item. */
    public static boolean isIgnored() {
        return GlobalPref.getInstance().getBoolean("storage_risk_ignored", false);
    }
}
