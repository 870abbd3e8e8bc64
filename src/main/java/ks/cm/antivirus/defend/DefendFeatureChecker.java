package ks.cm.antivirus.defend;

/**
 * Gate for the rule and policy reads: they are served while the defend switch is on.
 */
public class DefendFeatureChecker {
    public static boolean isFeatureEnabled() {
        return DefendSwitch.getInstance().isEnabled();
    }
}
