package ks.cm.antivirus.defend;

import ks.cm.antivirus.adware.rule.AdRuleRecord;

/**
 * The defend side's ad-rule records, by package and layer. No part of the app stores such a
 * record, so a lookup finds none.
 */
public class DefendManager {
    private static final DefendManager instance = new DefendManager();

    public static DefendManager getInstance() {
        return instance;
    }

    public AdRuleRecord getEntry(String pkgName, int layer) {
        return null;
    }
}
