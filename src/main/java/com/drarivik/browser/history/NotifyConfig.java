package com.drarivik.browser.history;

import ks.cm.antivirus.main.GlobalPref;

/**
 * Switches of the browser-history notification: enabled lets history be counted, blocked makes
 * leftover history count as a weak point.
 */
public class NotifyConfig {
    public static boolean isNotifyEnabled() {
        return GlobalPref.getInstance().getBoolean("browser_history_notify_enabled", true);
    }

    public static boolean isNotifyBlocked() {
        return GlobalPref.getInstance().getBoolean("browser_history_notify_blocked", false);
    }
}
