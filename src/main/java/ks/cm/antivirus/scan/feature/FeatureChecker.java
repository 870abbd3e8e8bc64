package ks.cm.antivirus.scan.feature;

import ks.cm.antivirus.main.GlobalPref;

/**
 * Feature gating facts; records whether this install came as an upgrade.
 */
public class FeatureChecker {

    public static void setUpgraded(boolean upgraded) {
        GlobalPref.getInstance().putBoolean("feature_upgraded", upgraded);
    }
}
