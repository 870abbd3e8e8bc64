package ks.cm.antivirus.scan.checker;

import android.content.Context;

import ks.cm.antivirus.main.GlobalPref;

/**
 * Security-check item for device features. The tree holds no rule for what makes a feature a
 * risk, so this item never reports one.
 */
public class FeatureChecker {

    public static boolean isSupported(Context context) {
        return true;
    }

    public static boolean hasRisk() {
        return false;
    }

    /** The user dismissed this item. */
    public static boolean isIgnored() {
        return GlobalPref.getInstance().getBoolean("feature_risk_ignored", false);
    }
}
