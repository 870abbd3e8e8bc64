/*
 * Static helpers that keep update bookkeeping in the global preferences: a version blob, a checked
 * marker, an install time and type, and several flags and counters. Values tied to a key k are
 * stored as one "k_value" string, so each preference holds state for only one key at a time.
 * formatDateKey builds date-plus-letter strings and caches its latest result.
 */
package ks.cm.antivirus.update;

import java.util.Date;

import ks.cm.antivirus.main.GlobalPref;

public class UpdatePrefs {

    private static String cachedDateKey;

    private static long referenceTime = 1414840979651L;

    private static String dateKey = formatDateKey(referenceTime, 0);

    private static long cachedTime = 0;
    private static long cachedType = 0;

    public static String getVersionData() {
        return GlobalPref.getInstance().getString("version_data", null);
    }

    public static void setVersionData(String versionData) {
        GlobalPref.getInstance().putString("version_data", versionData);
    }

    // Builds a yyyyMMdd key followed by a letter for the type (0 -> 'A'); the last result is cached
    public static String formatDateKey(long time, int type) {
        String dateKey = null;
        // Single-entry cache: a repeat call with the same time and type skips the Date formatting.
        if (time == cachedTime && type == cachedType) {
            dateKey = cachedDateKey;
        } else {
            UpdatePrefs.cachedTime = time;
            UpdatePrefs.cachedType = type;
            Date date = new Date(time);
            // Date's getters use the default time zone, and count years from 1900 and months from
            // 0, hence the offsets; type 0 gives 'A', 1 gives 'B'.
            dateKey = String.format("%04d%02d%02d%c", date.getYear() + 1900, date.getMonth() + 1, date.getDate(),
                    type + 65);
            cachedDateKey = dateKey;
        }
        return dateKey;
    }

    public static void markUpdateTimeChecked(String k) {
        GlobalPref.getInstance().putString("update_time_checked", k + "_" + "true");
    }

    public static boolean isUpdateTimeChecked(String k) {
        // An unset preference, or one written for another key, fails the match and yields false.
        String tmp = GlobalPref.getInstance().getString("update_time_checked", k + "_" + "false");
        return tmp.equalsIgnoreCase(k + "_" + "true");
    }

    public static long getInstallTime(String k) {
        String data = GlobalPref.getInstance().getString("update_install_time", null);
        if (data != null && data.startsWith(k)) {
            // The value after the last underscore is parsed, so "K_1500" with k "K" gives 1500; no
            // stored value or another prefix gives 0.
            long time = Long.parseLong(data.substring(data.lastIndexOf("_") + 1, data.length()));
            return time;
        } else {
            return 0;
        }
    }

    public static void setInstallType(String fileName, String installType) {
        GlobalPref.getInstance().putString("update_install_type", fileName + "_" + installType);
    }

    public static void recordInstallTime(String k) {
        GlobalPref.getInstance().putString("update_install_time", k + "_" + System.currentTimeMillis());
    }

    public static void setVirusDbTimes(int value) {
        GlobalPref.getInstance().putInt("intl_show_update_virus_db_times", value);
    }

    public static void setDbFileInitCompleted(boolean value) {
        GlobalPref.getInstance().putBoolean("cm_db_file_init_completed", value);
    }

    public static void setNewInstalled(boolean newInstalled) {
        GlobalPref.getInstance().putBoolean("is_new_installed", newInstalled);
    }

}
