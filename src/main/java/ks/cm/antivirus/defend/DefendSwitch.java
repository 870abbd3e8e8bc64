package ks.cm.antivirus.defend;

import ks.cm.antivirus.main.GlobalPref;

/**
 * Master on/off switch of the defend service, kept in GlobalPref (on by default).
 */
public class DefendSwitch {
    private static final String KEY = "defend_enabled";
    private static DefendSwitch instance = null;

    public static synchronized DefendSwitch getInstance() {
        if (instance == null) {
            instance = new DefendSwitch();
        }
        return instance;
    }

    public boolean isEnabled() {
        return GlobalPref.getInstance().getBoolean(KEY, true);
    }

    public void setDisabled(boolean disable) {
        GlobalPref.getInstance().putBoolean(KEY, !disable);
    }
}
