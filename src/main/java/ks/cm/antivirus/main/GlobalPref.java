/*
 * Process-wide key-value settings store for the app. The typed get and put methods turn every
 * value into a string and pass it through readConfig or writeConfig: in the local config process
 * these call the config database helper directly, and in other processes they go through the
 * config content provider. The single instance comes from a holder class, and each process
 * acquires one provider client lazily under a lock. saveBoolean also mirrors values into the
 * private "cms" preferences file, which backupPrefsToExternal and restorePrefsFromExternal
 * XOR-copy to and from external storage, with restored entries replayed into the store.
 * saveVersionCode and migrateVersion compare stored version data with the installed version to
 * record install status and run one-time migrations, and an unhandled-app list kept as a delimited
 * string is parsed into a cached map plus per-category counts.
 */
package ks.cm.antivirus.main;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.drarivik.utils.log.DebugMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ks.cm.antivirus.common.util.BrowserStatusPref;
import ks.cm.antivirus.common.util.PackageInfoCache;
import ks.cm.antivirus.defend.DefendServiceController;
import ks.cm.antivirus.provider.DubaConfigProvider;
import ks.cm.antivirus.provider.ConfigProviderHelper;
import ks.cm.antivirus.scan.feature.FeatureChecker;
import ks.cm.antivirus.update.UpdatePrefs;

public class GlobalPref {
    /**
     * providerLock guards providerAcquired and contentProviderClient, so only the first caller of
     * acquireProviderClient in a process asks the resolver for a client and every later call
     * returns at once.
     */
    private static final Object providerLock = new Object();
    private static boolean providerAcquired = false;
    private static ContentProviderClient contentProviderClient = null;
    /**
     * Default that getGpChannel returns when no channel is stored; shouldReportGpChannel compares
     * against this exact string.
     */
    private static final String GPCHANNELUNKONW = "UNKONW";

    /**
     * Protected so instances normally come from getInstance; the application's resolver is
     * captured once here and reused for every provider query and insert.
     */
    protected GlobalPref() {
        contentResolver = MobileDubaApplication.getInstance().getContentResolver();
    }

    public static GlobalPref getInstance() {
        return GlobalPref$SingletonHolder.INSTANCE;
    }

    /**
     * The flag is set before the acquire call, so the client is requested at most once per process
     * even if that call returns null or throws. The client keeps the provider connection held,
     * while reads and writes themselves use contentResolver.
     */
    private static void acquireProviderClient(Uri uri) {
        synchronized (providerLock) {
            if(!providerAcquired) {
                providerAcquired = true;
                contentProviderClient = getAppContentResolver().acquireContentProviderClient(uri);
            }
        }
    }

    private static ContentResolver getAppContentResolver() {
        return MobileDubaApplication.getInstance().getContentResolver();
    }
    
    /**
     * Default SharedPreferences, created on first use by getBooleanFromDefaultPrefs.
     */
    private SharedPreferences defaultPrefs;

    private static long providerTime = 0;

    /**
     * XORs data in place over the range start to end, excluding end, and returns the same array.
     * The key index starts at 0 whatever start is and wraps to 0 when it reaches the key length:
     * with a 16-character key, bytes 0 to 15 use key bytes 0 to 15 and byte 16 uses key byte 0
     * again. Applying it twice with the same key and the same offsets restores the input, which is
     * why one routine serves both backup and restore. Null data, or end below start, is returned
     * untouched.
     */
    public static byte[] xorCrypt(byte[] data, int start, int end,
            String keyString) {
        if (data == null || end < start)
            return data;
        byte[] key = keyString.getBytes();
        for (int kc = 0, dc = start; dc < end; ++kc, ++dc) {
            if (kc == keyString.length())
                kc = 0;
            data[dc] ^= key[kc];
        }
        return data;
    }

    /**
     * Streams srcPath to destPath in chunks of up to 1024 bytes and XORs each chunk before writing
     * it. The key restarts at index 0 for every chunk, so a byte's transform depends on its offset
     * within the chunk the read returned. A read of -1 at end of stream ends the loop. Both
     * streams are closed in finally even when a read or write throws, and the IOException reaches
     * the caller.
     */
    private static void xorCopyFile(String srcPath, String destPath)
            throws IOException {
        InputStream in = new FileInputStream(srcPath);
        OutputStream out = null;
        try {
            out = new FileOutputStream(destPath);
            final int BUFSIZ = 1024;
            byte[] buffer = new byte[BUFSIZ];
            // The write sits in the loop's update clause, so each chunk is transformed by the loop
            // body before it is written.
            for (int len; (len = in.read(buffer)) > 0; out.write(buffer, 0, len))
                xorCrypt(buffer, 0, len, "zcEYMOoLdikaB4qr");
        } finally {
            in.close();
            if (out != null)
                out.close();
        }
    }

    /**
     * Copies the app's private cms.xml preferences file, XOR-transformed, to a hidden .cms file at
     * the external storage root, replacing any earlier copy. The source path comes from putting
     * the package name into a fixed /data/data template. IO failures are printed and swallowed, so
     * saveBoolean carries on after a failed backup.
     */
    public void backupPrefsToExternal() {
        try {
            final String SRC_FILE_TEMPLATE = "/data/data/PACKAGE_NAME/shared_prefs/cms.xml";
            final String EXTERNAL_FILE = Environment
                    .getExternalStorageDirectory() + "/.cms";
            String srcFile = SRC_FILE_TEMPLATE.replace("PACKAGE_NAME",
                    MobileDubaApplication.getInstance().getPackageName());
            xorCopyFile(srcFile, EXTERNAL_FILE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses backupPrefsToExternal. If the external .cms file exists, it is XOR-copied back over
     * cms.xml. Every Boolean, String, Integer or Long entry then read from the cms preferences is
     * written into the config store through the matching put method, and values of any other type
     * are skipped. When no backup exists, it returns without doing anything.
     */
    public void restorePrefsFromExternal() {
        final int MAX_RETRY = 10;
        try {
            final String SRC_FILE_TEMPLATE = "/data/data/PACKAGE_NAME/shared_prefs/cms.xml";

            final String EXTERNAL_FILE = Environment
                    .getExternalStorageDirectory() + "/.cms";
            String srcFile = EXTERNAL_FILE;
            if (!new File(srcFile).exists())
                return;

            String destFile = SRC_FILE_TEMPLATE.replace("PACKAGE_NAME",
                    MobileDubaApplication.getInstance().getPackageName());
            // Up to 10 attempts. Only a FileNotFoundException leads to another try, after the
            // directory is recreated. A successful copy breaks out of the loop. After ten failures
            // the method still goes on to replay the preferences. Any other IOException leaves
            // through the outer catch, and nothing is replayed.
            for (int i = 0; i < MAX_RETRY; ++i) {
                try {
                    // Strips "/cms.xml" from the destination path to get the shared_prefs
                    // directory and creates it, so the copy has a parent directory to write into.
                    new File(SRC_FILE_TEMPLATE.replace("PACKAGE_NAME",
                            MobileDubaApplication.getInstance().getPackageName())
                            .replace("/cms.xml", "")).mkdirs();
                    xorCopyFile(srcFile, destFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    continue;
                }
                break;
            }

            SharedPreferences localPref = MobileDubaApplication.getInstance()
                    .getSharedPreferences("cms",
                            android.content.Context.MODE_PRIVATE);

            // Entries are dispatched on their exact runtime class, and each one ends up stored as
            // a string through writeConfig. For example, an Integer 5 is stored as "5".
            Map<String, ?> all = localPref.getAll();
            for (String key : all.keySet()) {
                Object value = all.get(key);
                if (value.getClass().equals(Boolean.class))
                    this.putBoolean(key, (Boolean) value);
                else if (value.getClass().equals(String.class))
                    this.putString(key, (String) value);
                else if (value.getClass().equals(Integer.class))
                    this.putInt(key, (Integer) value);
                else if (value.getClass().equals(Long.class))
                    this.putLong(key, (Long) value);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Application content resolver captured in the constructor. Other processes use it for the
     * provider's getType and insert calls.
     */
    private final ContentResolver contentResolver;

    /**
     * A missing or empty stored string keeps defaultValue. Boolean.parseBoolean does not throw: it
     * returns true only for a case-insensitive "true". So a stored "yes" reads as false, not as
     * the default.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        String value = readConfig(key);
        if (!TextUtils.isEmpty(value)) {
            try {
                defaultValue = Boolean.parseBoolean(value);
            } catch (Exception e) {
                // do nothing
            }
        }
        return defaultValue;
    }

    /**
     * Null and empty both count as absent, so a stored empty string reads back as defaultValue.
     */
    public String getString(String key, String defaultValue) {
        String value = readConfig(key);
        if (!TextUtils.isEmpty(value))
            defaultValue = value;
        return defaultValue;
    }

    /**
     * A value that does not parse, such as "12a" or one beyond int range like "3000000000", makes
     * parseInt throw. The exception is swallowed and defaultValue is kept.
     */
    public int getInt(String key, int defaultValue) {
        String value = readConfig(key);
        if (!TextUtils.isEmpty(value)) {
            try {
                defaultValue = Integer.parseInt(value);
            } catch (Exception e) {
                // do nothing
            }
        }
        return defaultValue;
    }

    /**
     * Works like getInt but with Long.parseLong. A value written by putInt or putLong parses here,
     * since both are stored as plain decimal strings.
     */
    public long getLong(String key, long defaultValue) {
        String value = readConfig(key);
        if (!TextUtils.isEmpty(value)) {
            try {
                defaultValue = Long.parseLong(value);
            } catch (Exception e) {
                // do nothing
            }
        }
        return defaultValue;
    }

    public void putString(String key, String value) {
        writeConfig(key, value);
    }

    /**
     * The put methods store every type as its string form: putInt(k, 5) stores "5" and putBoolean
     * stores "true" or "false". The matching getters parse these back.
     */
    public void putInt(String key, int value) {
        writeConfig(key, value + "");
    }

    public void putLong(String key, long value) {
        writeConfig(key, value + "");
    }

    public void putBoolean(String key, boolean value) {
        writeConfig(key, value + "");
    }

    private final int maxRetryCount = 10;
    /**
     * Writes the value to three places in this order: the config store, the private cms
     * preferences file, and then the external backup of that file. commit writes synchronously, so
     * the file is up to date before the backup copies it. A failure in the local preferences write
     * is printed, and the backup still runs.
     */
    public void saveBoolean(String key, boolean value) {
        writeConfig(key, value + "");
        try {
            SharedPreferences localPref = MobileDubaApplication.getInstance()
                    .getSharedPreferences("cms",
                            android.content.Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = localPref.edit();
            edit.putBoolean(key, value);
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        backupPrefsToExternal();
    }

    /**
     * Returns the raw stored string, or null. The local config process reads the helper's database
     * directly. Elsewhere, the key is appended to the config URI and the provider answers through
     * getType. Provider failures go to the crash handler with code 3007 and yield null, which the
     * typed getters treat as absent.
     */
    private String readConfig(String key) {
        String result = null;
        if (RuntimeCheck.isLocalConfigProcess()) {
            // this process reads the config db directly
            ConfigProviderHelper helper = ConfigProviderHelper.getInstance(
                    MobileDubaApplication.getInstance());
            result = helper.getValue(key);
        } else {
            try {
                Uri uri = Uri.withAppendedPath(
                        DubaConfigProvider.URI_CONFIG, key);
                // Makes sure the process holds a provider client before the first query; only the
                // first call does any work.
                acquireProviderClient(uri);
                // the provider hands the stored value back through getType
                result = contentResolver.getType(uri);
            } catch (Exception e) {

                MyCrashHandler handler = MyCrashHandler.getInstance();
                handler.handleError(e, "3007");
            }
        }
        return result;
    }

    /**
     * Mirrors readConfig. The local config process writes through the helper. Other processes
     * insert a row holding the key and value columns into the config provider. Provider failures
     * go to the crash handler with code 3006, and the caller gets no signal that the write was
     * lost.
     */
    private void writeConfig(String key, String value) {
        if (RuntimeCheck.isLocalConfigProcess()) {
            // this process writes the config db directly
            ConfigProviderHelper helper = ConfigProviderHelper.getInstance(
                    MobileDubaApplication.getInstance());
            helper.setValue(key, value);
        } else {
            final ContentValues values = new ContentValues();
            values.put(DubaConfigProvider.CONTENT_KEY, key);
            values.put(DubaConfigProvider.CONTENT_VALUE, value);
            try {
                acquireProviderClient(DubaConfigProvider.URI_CONFIG);
                contentResolver.insert(DubaConfigProvider.URI_CONFIG,
                        values);
            } catch (Exception e) {
                MyCrashHandler handler = MyCrashHandler.getInstance();
                handler.handleError(e, "3006");
            }
        }
    }

    public boolean isAdMonitorOn() {
        return getBoolean("ad_monitor_on", true);
    }

    public void setAdMonitorOn(boolean flag) {
        putBoolean("ad_monitor_on", flag);
    }

    public boolean isSendMessEnabled() {
        return getBoolean("enable_send_mess", true);
    }

    public int getLastBugFeedCount() {
        return getInt("last_bug_feed_count", 0);
    }

    public void setLastBugFeedCount(int count) {
        putInt("last_bug_feed_count", count);
    }

    public long getLastBugFeedTime() {
        return getLong("last_bug_feed_time", 0);
    }

    public void setLastBugFeedTime(long time) {
        putLong("last_bug_feed_time", time);
    }

    public void setLastBugCrashTime(long time) {
        putLong("last_bug_carsh_time", time);
    }

    /**
     * Sets the anti-scan time to 0 and last_level to -1. saveLastLevel also logs the new level.
     */
    void resetAntiScan() {
        putLong("anti_scan_time", 0);
        saveLastLevel(-1);
    }

    public boolean isAutoCloudScan() {
        return getBoolean("auto_cloud_scan", true);
    }

    public boolean isAntivirusSpy() {
        return getBoolean("is_antivirus_spy", true);
    }

    public boolean isPostUsage() {
        return getBoolean("is_post_usage", true);
    }

    public void setPrivacyScanState(boolean flag) {
        putBoolean("privacy_scan_state", flag);
    }
    
    /**
     * Stores the serialized list and then its save time. loadUnhandledAppMap compares that time
     * with the one it cached to decide whether to parse again, so every list write has to go
     * through here.
     */
    private void saveUnhandledAppList(String infoList) {
        putString("unhandled_app_list", infoList);
        putLong("unhandled_app_list_save_time", System.currentTimeMillis());
    }

    /**
     * Applies a flag change for one package. Flag 0 removes the package's entry whatever the
     * operation is. Operation 2 clears the given bits, operation 1 sets them, and any other
     * operation does nothing. For example, with current flags 9: flag 8 and operation 2 give 9 &
     * ~8 = 1, and flag 4 and operation 1 give 9 | 4 = 13. If clearing bits leaves 0, the entry is
     * removed. Synchronized so that concurrent read-modify-write calls on this instance do not
     * interleave.
     */
    public synchronized void updateUnhandledAppFlag(String packageName, int flag, int operation) {
        int flagCurr = getUnhandledAppFlags(packageName);
        // If clean all flag
        if (flag == 0) {
            writeUnhandledAppFlag(packageName, 0);
        } else if (operation == 2) {
            // if remove flag
            int newFlag = flagCurr & (~flag);
            writeUnhandledAppFlag(packageName, newFlag);
        } else if (operation == 1) {
            // if add flag
            int newFlag = flagCurr | flag;
            writeUnhandledAppFlag(packageName, newFlag);
        }
    }

    /**
     * Returns the package's flag bits from the cached map, or 0 when the package is not listed.
     * That is the same value that means no entry.
     */
    private int getUnhandledAppFlags(String query) {
        Map<String, Integer> appHashMap = loadUnhandledAppMap();
        if (!appHashMap.containsKey(query))
            return 0;
        else
            return appHashMap.get(query);
    }
    
    /**
     * Cache of the parsed unhandled-app list, the per-category counts computed in the same pass,
     * and the save time the cache was built from. loadUnhandledAppMap rebuilds all three together.
     */
    private Map<String, Integer> unhandledAppMap = null;
    private SparseArray<Integer> categoryCounts = null;
    private long unhandledAppSaveTime = 0;
    
    /**
     * Returns the cached map while the stored save time still equals the one recorded at the last
     * parse; otherwise it parses the stored list again. Entries are joined by "&&" and each entry
     * is "package||flag", as in "com.a||9&&com.b||4&&". split drops the trailing empty piece, and
     * blank entries are skipped. An empty stored list gives an empty map and all-zero counts.
     */
    private Map<String, Integer> loadUnhandledAppMap()
    {
        if( unhandledAppMap != null){
            long nowSaveTime = getLong("unhandled_app_list_save_time", 0);
            if( unhandledAppSaveTime == nowSaveTime)
                return unhandledAppMap;
        }
        
        String listStr = getString("unhandled_app_list", "");
        String[] strList = listStr.split("&&");
        unhandledAppSaveTime = getLong("unhandled_app_list_save_time", 0);
        
        int length = strList.length;
        unhandledAppMap = new HashMap<String, Integer>(length);
        int cr7Count = 0;
        int cr6Count = 0;
        int cr5Count = 0;
        int cr3Count = 0;
        int cr2Count = 0;
        int cr1Count = 0;
        int scanCount = 0;
        int processCount = 0;
        // Add flags and count the entries of each category.
        for (int i = 0; i < length; i++) {
            if (!strList[i].equals("")) {
                // The package name is the text before the first "||" and the flag is the text
                // after the last one. For "com.a||9" that gives "com.a" and 9.
                String pkgName = strList[i].substring(0, strList[i].indexOf("||"));
                String flagStr = strList[i].substring(strList[i].lastIndexOf("||") + 2, strList[i].length());
                int flag = Integer.parseInt(flagStr);
                unhandledAppMap.put(pkgName, flag);
                // Bit 16 excludes an entry from categories 0 to 5. Category 0 counts entries with
                // any of bits 1, 8 or 4, and category 1 counts those with bit 1. cr1, cr2 and cr3
                // need bit 1 clear and take the first of bits 8, 4 or 2 that is set, so an entry
                // falls into at most one of them. For example, flag 9 counts in 0 and 1 only, flag
                // 12 in 0 and cr1, flag 2 in cr3, and flag 18 in nothing.
                if (((flag & 1) == 1 || (flag & 8) == 8 || (flag & 4) == 4)
                        && ((flag & 16) != 16)) {
                    processCount++;
                }
                if (((flag & 1) == 1) && ((flag & 16) != 16)) {
                    scanCount++;
                }
                if (((flag & 1) != 1) && (flag & 8) == 8 && ((flag & 16) != 16)) {
                    cr1Count++;
                }
                if (((flag & 1) != 1) && ((flag & 8) != 8) && (flag & 4) == 4
                        && ((flag & 16) != 16)) {
                    cr2Count++;
                }
                if (((flag & 1) != 1) && ((flag & 8) != 8) && ((flag & 4) != 4)
                        && (flag & 2) == 2 && ((flag & 16) != 16)) {
                    cr3Count++;
                }
                if (((flag & 1) != 1) && ((flag & 8) != 8)
                        && ((flag & 4) != 4) && (flag & 32) == 32
                        && ((flag & 16) != 16)) {
                    cr5Count++;
                }
                // Unlike the earlier categories, cr6 and cr7 ignore bit 16, and cr7 also needs bit
                // 128 clear. So flag 272 (256 plus 16) counts in cr6, flag 64 counts in cr7, and
                // flag 192 counts in neither.
                if (((flag & 1) != 1) && ((flag & 8) != 8)
                        && ((flag & 4) != 4) && (flag & 256) == 256) {
                    cr6Count++;
                }
                if (((flag & 1) != 1) && ((flag & 8) != 8)
                        && ((flag & 4) != 4) && (flag & 64) == 64 && ((flag & 128) != 128)) {
                  cr7Count++;
              }
            }
        }
        // Replaced on every parse with fixed keys: 0 is the process count, 1 the scan count, and 2
        // to 7 are cr1, cr2, cr3, cr5, cr6 and cr7.
        categoryCounts = new SparseArray<Integer>();
        categoryCounts.put(0, processCount);
        categoryCounts.put(1, scanCount);
        categoryCounts.put(2, cr1Count);
        categoryCounts.put(3, cr2Count);
        categoryCounts.put(4, cr3Count);
        categoryCounts.put(5, cr5Count);
        categoryCounts.put(6, cr6Count);
        categoryCounts.put(7, cr7Count);
        return unhandledAppMap;
    }

    /**
     * Rebuilds the whole stored list from the persisted string, not from the cache, and saves it.
     * Saving updates the save time and so invalidates the cached map. Flag 0 drops every entry for
     * the package. Any other flag replaces the flag of each matching entry in place, or appends
     * "package||flag&&" at the end when none matched. For example, "com.a||9&&" with com.b and
     * flag 4 becomes "com.a||9&&com.b||4&&".
     */
    private void writeUnhandledAppFlag(String packageName, int flag) {
        // Set flag equals 0, remove the item.
        if (flag == 0) {
            String listStr = getString("unhandled_app_list",
                    "");
            String[] strList = listStr.split("&&");
            int length = strList.length;
            StringBuilder appList = new StringBuilder("");
            for (int i = 0; i < length; i++) {
                // Blank segments, such as those left by a doubled "&&", are dropped, so each
                // rewrite also compacts the list.
                if (!strList[i].equals("")) {
                    String pkgName = strList[i].substring(0,
                            strList[i].indexOf("||"));
                    if (!pkgName.equals(packageName)) {
                        appList.append(strList[i]);
                        appList.append("&&");
                    }
                }
            }
            saveUnhandledAppList(appList.toString());
        } else {
            boolean isExist = false;
            String listStr = getString("unhandled_app_list",
                    "");
            String[] strList = listStr.split("&&");
            int length = strList.length;
            StringBuilder appList = new StringBuilder();
            for (int i = 0; i < length; i++) {
                if (!strList[i].equals("")) {
                    String pkgName = strList[i].substring(0,
                            strList[i].indexOf("||"));
                    if (pkgName.equals(packageName)) {
                        strList[i] = packageName + "||" + flag;
                        isExist = true;
                    }
                    appList.append(strList[i]);
                    appList.append("&&");
                }
            }
            if (!isExist) {
                appList.append(packageName + "||" + flag);
                appList.append("&&");
            }
            saveUnhandledAppList(appList.toString());
        }
    }

    /**
     * resetAntiScan passes -1 here; every level change is logged through DebugMode before it is
     * stored.
     */
    private void saveLastLevel(int level) {
        DebugMode.debugLog("last_level", "set level to " + level);
        putInt("last_level", level);
    }

    /**
     * True only when the stored report time is on the same local calendar day as now and less than
     * 12 hours (43200000 ms) before now. A report at 08:00 checked at 19:00 the same day gives
     * true. Checked at 21:00 it gives false, because 13 hours have passed. A report at 23:00
     * checked at 01:00 the next day gives false because the date differs. With nothing stored the
     * time is 0, whose 1970 date does not match.
     */
    public boolean isAcReportedRecently() {

        long time = getLong(
                "ac_report_time", 0L);
        long curTime = System.currentTimeMillis();

        Date currentDate = new Date(curTime);
        Date lastOpenDate = new Date(time);

        return (currentDate.getDate() == lastOpenDate.getDate()
                && currentDate.getMonth() == lastOpenDate.getMonth()
                && currentDate.getYear() == lastOpenDate.getYear() 
                && (curTime - time) < 43200000L);
    }
	
	/**
	 * With nothing stored under gpchannel_report_dtime the time is 0, so the interval test passes
	 * and even the UNKONW default gives true.
	 */
	public boolean shouldReportGpChannel(){
		String channel = getGpChannel();
		long time = getLong(
                "gpchannel_report_dtime", 0L);
		long curTime = System.currentTimeMillis();
		// an unknown channel only once more than a minute has passed since the stored report time
		return !GPCHANNELUNKONW.equals(channel) || curTime - time > 60000L;
	}
	
	/**
	 * Sets the time that isAcReportedRecently measures from.
	 */
	public void markAcReportTime() {
        putLong("ac_report_time",
                System.currentTimeMillis());
    }
	
	public void markPackageInfoReportTime(){
		putLong("packageinfo_report_time", System.currentTimeMillis());
	}
	
	public Long getPackageInfoReportTime(){
		return getLong("packageinfo_report_time", 0L);
	}
	
	void setIntroPageFlag(int introPageFlag){
		putInt("IntroPageFlag", introPageFlag);
	}

	/**
	 * Returns -1 when no intro page flag has been stored.
	 */
	public int getIntroPageFlag(){
        return getInt("IntroPageFlag", -1);
    }
	void setIntroPageShowed(boolean showed){
	    putBoolean("IntroPageShowed", showed);
	}
	public void setAboutWechatNew(boolean bNew) {
	    putBoolean("about_wechat_is_new", bNew);
	}
    public boolean isSelfProtect() {
        return getBoolean("SelfProtect", true);
    }

    public void setSoVersion(String soVersion) {
        putString("so_version", soVersion);
    }

    public String getSoVersion() {
        return getString("so_version", "");
    }
    
    public void setAvlmSoVersion(String soVersion) {
        putString("avlm_so_version", soVersion);
    }

    public String getAvlmSoVersion() {
        return getString("avlm_so_version", "");
    }

    public long getJaldanoDownloadTimestamp() {
        return getLong("jaldano_download_timestamp", 0);
    }
    
    /**
     * Generic long access for keys the caller chooses. getLongValue returns -1 for a missing or
     * unparsable value, while most named long getters here default to 0.
     */
    public void setLongValue(String key, long value){
        putLong(key, value);
    }
    
    public long getLongValue(String key){
        return getLong(key, -1);
    }
    
    /**
     * The default depends on the platform: true when the SDK level parsed from Build.VERSION.SDK
     * is above KITKAT (19), that is API 20 or later. A stored value overrides it.
     */
    public boolean isFixedOnNewSdk() {
        return getBoolean("isfixed", Integer.parseInt(android.os.Build.VERSION.SDK) > android.os.Build.VERSION_CODES.KITKAT);
    }
    /**
     * Called by saveVersionCode: onNewInstall when no version was stored, and onUpgrade when the
     * installed version code is higher than the stored one. A downgrade or an unchanged version
     * calls neither.
     */
    public interface OnVersionChangedListener {
        void onNewInstall(int newVersion);

        void onUpgrade(int oldVersion, int newVersion);
    }

    /**
     * Single listener slot; setting a new listener replaces the old one. saveVersionCode calls it
     * on whatever thread runs it, including the thread started by asyncSaveVersionCode.
     */
    private OnVersionChangedListener versionChangedListener;
    public void setOnVersionChangedListener(OnVersionChangedListener listener){
        versionChangedListener = listener;
    }
    /**
     * Runs saveVersionCode on a new thread named for easier identification. A null context starts
     * nothing. The listener callbacks then arrive on that background thread.
     */
    void asyncSaveVersionCode(final Context context){
        if(context!=null)
            {
            Thread asyncSaveVersionCodeThread = new GlobalPref$1(this, context);
            asyncSaveVersionCodeThread.setName("GlobalPref:asyncSaveVersionCode");
            asyncSaveVersionCodeThread.start();
        }
    }

    /**
     * Compares the stored version_code with the installed package's version code and records
     * install_status_code: 0 for a first install (stored -1), 1 for an upgrade, 2 for a downgrade
     * and 3 when unchanged. Example: stored 100 and installed 120 store app_pre_version 100,
     * status 1 and version 120, then call onUpgrade(100, 120). Stored 120 and installed 100 give
     * status 2 and no callback. If the package lookup fails, nothing is written.
     */
    void saveVersionCode(final Context context) {
        int oldVersion = getVersionCode();
        int newVersion;
        try{
            PackageInfo pi = PackageInfoCache.getInstance().getPackageInfo(context.getPackageName(), 0);
            newVersion = pi.versionCode;
        }catch(PackageManager.NameNotFoundException nne){
            nne.printStackTrace();
            return;
        }
        if(oldVersion == -1){
            setInstallStatusCode(0);
            setVersionCode(newVersion);
            if(versionChangedListener != null){
                versionChangedListener.onNewInstall(newVersion);
            }
          //Re-set the preversion when has the first normal version installation.
            getInstance().setAppPreVersion(newVersion);
        }else if(oldVersion != newVersion){
            // previous version
            getInstance().setAppPreVersion(oldVersion);
            if(oldVersion < newVersion){ // upgrade
                setInstallStatusCode(1);
                setVersionCode(newVersion);
                if(versionChangedListener != null){
                    versionChangedListener.onUpgrade(oldVersion, newVersion);
                }
            }else{ // downgrade
                setInstallStatusCode(2);
                setVersionCode(newVersion);
            }
        }else{
            setInstallStatusCode(3);
        }
    }

    public int getVersionCode() {
        return getInt("version_code", -1);
    }

    public void setVersionCode(int versionCode) {
        putInt("version_code", versionCode);
    }

    private void setInstallStatusCode(int installStatusCode) {
        putInt("install_status_code", installStatusCode);
    }
    
    public void setNeedUpdateBlockState(boolean isNeed) {
        putBoolean("need_update_block_state", isNeed);
    }
    
    public void setNeedForceRescanAd(boolean isNeed){
        putBoolean("need_force_rescan_ad", isNeed);
    }
    
    private void setAppPreVersion(int appPreVersion) {
        putInt("app_pre_version", appPreVersion);
    }

    /**
     * Returns the UNKONW constant when the stored channel is missing or empty.
     */
    public String getGpChannel() {
        return getString("gp_channel", GPCHANNELUNKONW);
    }

    public void setLastAutoUpdateTime(long time) {
        putLong("last_auto_update_time", time);
    }

    public long getLastAutoUpdateTime() {
        return getLong("last_auto_update_time", 0l);
    }
    
    public void setLastScheduledTaskTime(long time) {
        putLong("last_scheduled_task_time", time);
    }
    
    public long getLastScheduledTaskTime() {
        return getLong("last_scheduled_task_time", 0l);
    }
    
    public void setLastDsTriggerScanTime(long time) {
        putLong("last_ds_trigger_scan_time", time);
    }
    
    public long getLastDsTriggerScanTime() {
        return getLong("last_ds_trigger_scan_time", 0l);
    }

    public int getScheduledTaskType() {
        return getInt("scheduled_task_type", 0);
    }

    /**
     * Common self crashed, just for remember client version
     */
    public long getCommonSelfCrashVersion() {
        return getLong("common_self_crash_version", 0l);
    }

    public void setCommonSelfCrashVersion(long versionCode) {
        putLong("common_self_crash_version", versionCode);
    }
    
    public boolean isIntlInspireSwitchNonSdcard() {
        return getBoolean("intl_setting_inspire_switch_non_sdcard", false);
      
    }
    
    public void setIntlInspireSwitchNonSdcard(boolean sdcard) {
        putBoolean("intl_setting_inspire_switch_non_sdcard", sdcard);
    }
    
    public boolean isIntlProtectionAnyTime() {
        return getBoolean("intl_setting_protection_any_time", true);
    }
    
    public boolean isIntlSafeBrowsing() {
        return getBoolean("intl_setting_safe_browsing", true);
    }
    
    /**
     * Reads the flag from the default SharedPreferences as a string, not as a boolean. The default
     * is passed in its string form, so a missing key parses back to defaultValue. If the key holds
     * a real boolean, SharedPreferences.getString throws ClassCastException, and isIntlUrlClean
     * catches it.
     */
    private boolean getBooleanFromDefaultPrefs(String key, boolean defaultValue) {
        if (defaultPrefs == null) {
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(MobileDubaApplication.getInstance());
        }
        String value = defaultPrefs.getString(key, Boolean.toString(defaultValue));
        if (!TextUtils.isEmpty(value)) {
            try {
                defaultValue = Boolean.parseBoolean(value);
            } catch (Exception e) {
                // do nothing
            }
        }
        return defaultValue;        
    }

    /**
     * Last url-clean value read successfully, starting as true. isIntlUrlClean returns it
     * unchanged when a read throws.
     */
    private boolean urlCleanCache = true;
    /**
     * Return cached value currently
     */
    public boolean isIntlUrlClean() {
        // The local config process reads the default preferences file, and other processes go
        // through the config store. The result replaces urlCleanCache only when the read
        // completes.
        try {
            if(RuntimeCheck.isLocalConfigProcess())
                urlCleanCache = getBooleanFromDefaultPrefs("intl_setting_url_clean", true);
            else
                urlCleanCache = getBoolean("intl_setting_url_clean", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urlCleanCache;
    }
    
    public boolean isIntlFullUrlClean()
    {
        return getBoolean("intl_setting_full_url_clean", true);
    }
    
    /**
     * Stores the setting first, then pushes it to the defend service over its IPC connection. A
     * RemoteException is printed and not retried, and the stored value stays as written. The
     * financial, xxx and medical setters below follow the same order.
     */
    public void setIntlFullUrlClean(boolean isOn)
    {
        putBoolean("intl_setting_full_url_clean", isOn);
        
        try {
            DefendServiceController.getInstance().connectIpc().setFullUrlCleanEnabled(isOn);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    public boolean isIntlFinancialUrlClean()
    {
        return getBoolean("intl_setting_financial_url_clean", true);
    }
    
    public void setIntlFinancialUrlClean(boolean isOn)
    {
        putBoolean("intl_setting_financial_url_clean", isOn);
        
        try {
            DefendServiceController.getInstance().connectIpc().setFinancialUrlCleanEnabled(isOn);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    public boolean isIntlXxxUrlClean()
    {
        return getBoolean("intl_setting_xxx_url_clean", true);
    }
    
    public void setIntlXxxUrlClean(boolean isOn)
    {
        putBoolean("intl_setting_xxx_url_clean", isOn);
        
        try {
            DefendServiceController.getInstance().connectIpc().setXxxUrlCleanEnabled(isOn);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    public boolean isIntlMedicalUrlClean()
    {
        return getBoolean("intl_setting_medical_url_clean", true);
    }
    
    public void setIntlMedicalUrlClean(boolean isOn)
    {
        putBoolean("intl_setting_medical_url_clean", isOn);
        
        try {
            DefendServiceController.getInstance().connectIpc().setMedicalUrlCleanEnabled(isOn);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    public boolean isUpdateAutoCheck(){
        return getBoolean("update_auto_check", true);
    }
    
    public boolean isIntlFirstEnterApp() {
        return getBoolean("intl_firs_enter_app", true);  
    }

    /**
     * Also records the same time as the last badge notification time, so the two keys change
     * together.
     */
    public void setIntlLastScanDate(long milsec) {
        putLong("intl_last_scan_date", milsec);
        setLastBadgeNotificationTime(milsec);
    }
    
    public long getIntlLastScanDate() {
        return getLong("intl_last_scan_date", 0);
    }
    
    public void setIntlLastScanStartTime(long milsec) {
        putLong("intl_last_scan_start_time", milsec);
    }
    public void setIntlFirstInScanFinish(boolean finish) {
        putBoolean("intl_first_in_scan_finish", finish);
    }
    public void setIntlSecondScanFinish(boolean finish) {
        putBoolean("intl_second_scan_finish", finish);

    }
    
    public boolean isIntlFirstInScanFinish() {
        return getBoolean("intl_first_in_scan_finish",false);
    }

    public boolean isIntlSecondScanFinish() {
        return getBoolean("intl_second_scan_finish",false);
    }
    
    public void markIntlLastUnknownSampleScanned() {
        putLong("intl_last_unknown_sample_scanned_time",
                System.currentTimeMillis());
    }
    
    /**
     * Returns the placeholder "language_default" when no language has been chosen;
     * getCountrySelected does the same with "country_default".
     */
    public String getLanguageSelected() {
        return getString("language_selected", "language_default");
    }
    
    public String getCountrySelected() {
        return getString("country_selected", "country_default");
    }
    
    public boolean isAutoSetLanguage() {
        return getBoolean("is_auto_set_language",true);
    }
    
    public void setAppSessionStopped(boolean stopped) {
        putBoolean("app_session_stopped", stopped);
    }
    
    public String getScanAppHoleWhite() {
        return getString("scan_app_hole_white", "");
    }    

    /**
     * Appends the id to the semicolon-separated whitelist unless it is already there. For example,
     * "a;b" plus "c" stores "a;b;c". An empty list stores just "c", with no leading separator.
     * Adding "b" again leaves the list unchanged.
     */
    public void addScanAppHoleWhite(String appUUID) {
        String originList = getScanAppHoleWhite();
        List<String> list = Arrays.asList(originList.split(";"));
        if (list == null || !list.contains(appUUID)) {
            String retStr = appUUID;
            if (!originList.equals("")) {
                retStr = originList + ";" + appUUID;
            }
            putString("scan_app_hole_white", retStr);
        }
    }
    
    public boolean isSyncAppHoleWhite() {
        return getBoolean("sync_app_hole_white", false);
    }   
    
    public void setSyncAppHoleWhite(boolean result) {
        putBoolean("sync_app_hole_white", result);
    }   
    
    public String getAppLeakAllPkgs() {
        return getString("app_leak_all_pkgs", "");
    }

    public String getAntiThiefGcmEmail() {
        return getString("anti_thief_gcm_email", "");
    }
    
    public void setGcmTheftActiveState(boolean lastState) {
        putBoolean("gcm_theft_active_state", lastState);
    }
    
    public void setAntitheftMoreSimAlter(boolean state) {
        putBoolean("antitheft_more_sim_alter", state);
    }
    
    /**
     * Versions are kept per module: module "7" uses the key "cloud_cfg_version-7".
     * getCloudCfgVersion returns "0" for a module with no stored version.
     */
    public void setCloudCfgVersion(String moduleId, String verStr) {
        putString("cloud_cfg_version" + "-" + moduleId, verStr);
    }
    
    public String getCloudCfgVersion(String moduleId) {
        return getString("cloud_cfg_version" + "-" + moduleId, "0");
    }
    
    // Time for searching cloud update.
    public void setCloudUpdateTime(long time) {
        putLong("cloud_update_time", time);
    }

    public long getCloudUpdateTime() {
        return getLong("cloud_update_time", 0);
    }

    /**
     * Runs one-time setting migrations from the previously recorded migration_version to version.
     * The old value is read first and the new one is stored at once, so the steps below work only
     * from the old value. An empty old value marks a new install and skips every step. Most steps
     * catch their own exceptions, so one failure does not stop the later steps.
     */
    public void migrateVersion(String version)
    {
        String migrationVersion = getString("migration_version","");
        boolean bNewInstallation = TextUtils.isEmpty(migrationVersion );
        UpdatePrefs.setNewInstalled( bNewInstallation );
        
        putString("migration_version", version);
        boolean hasHistoryVersion = false;
        int verInt = 0;
        try{
            if (!TextUtils.isEmpty(migrationVersion))
            {
                String[] versionNums = migrationVersion.split("\\.");
                verInt = Integer.parseInt(versionNums[0]) * 10000000 +
                         Integer.parseInt(versionNums[1]) * 100000 + 
                         Integer.parseInt(versionNums[2]) * 10000 + 
                         Integer.parseInt(versionNums[3]);
                hasHistoryVersion = true;
            }
        } catch(Exception e)
        {
            e.printStackTrace();
        }
        
        // Any old version that parses marks the app as upgraded for FeatureChecker.
        if(hasHistoryVersion)
            FeatureChecker.setUpgraded(true);
        
        // Only for that exact old version: if an anti-theft email is set and the config store has
        // no value for antitheft_more_sim_alter, the setting is turned on. An existing value, even
        // "false", is kept.
        if (hasHistoryVersion && verInt == 10400566)
        {
            try{
                String email = getAntiThiefGcmEmail();
                if (email != null && email.length() != 0) 
                {
                    String cloudValue = readConfig("antitheft_more_sim_alter");
                    if (TextUtils.isEmpty(cloudValue))
                        setAntitheftMoreSimAlter(true);
                }
            } catch(Exception e)
            {
                e.printStackTrace();
            }           
        }
        
        // For versions below 10890000, the financial, xxx and medical url-clean settings are
        // seeded from the single url-clean setting, and each setter also pushes its value to the
        // defend service.
        if (hasHistoryVersion && verInt < 10890000)
        {
            try {
                boolean isUrlClean = isIntlUrlClean();
                setIntlFinancialUrlClean(isUrlClean);
                setIntlXxxUrlClean(isUrlClean);
                setIntlMedicalUrlClean(isUrlClean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        try {
            // For versions below 10920000, full url clean is switched off if any of the three
            // category settings is off, so it does not stay on while a category is disabled.
            if (hasHistoryVersion && verInt < 10920000)
            {
                if (!isIntlXxxUrlClean() || !isIntlFinancialUrlClean() || !isIntlMedicalUrlClean())
                    setIntlFullUrlClean(false);
            }
        } catch (Exception e) {
            Log.e("GlobalPref", "Advanced url clean setting migration exception: " + e.getMessage());
        }
        
        // For versions below 20210000, the virus database update notification count is reset to 0.
        if (hasHistoryVersion && verInt < 20210000)
        {
            try {
                UpdatePrefs.setVirusDbTimes(0);
            } catch( Exception e ) {
                Log.e("GlobalPref", "DB update notification count setting migration exception: " + e.getMessage());
            }
        }
        
        try {
            // For versions below 20410000, a clipboard not-click count above 3 moves that
            // notification to stage 2 with forced showing and resets the count to 0. A count of 3
            // or less leaves everything unchanged.
            if(hasHistoryVersion && verInt<20410000) {
                int clickTimes = getInstance().getClipboardCondNotClickTimes();
                if(clickTimes > 3) {
                    getInstance().putInt("pref_key_CB_show_noti_stage", 2);
                    getInstance().putBoolean("pref_key_CB_force_show_noti", true);
                    getInstance().setClipboardCondNotClickTimes(0);
                }
            }
        } catch( Exception e ) {
            Log.e("GlobalPref", "DB update notification count setting migration exception: " + e.getMessage());
        }
        
        // For versions below 20660000, both browser flags are set. These calls are not wrapped in
        // a try, so an exception here reaches the caller.
        if (hasHistoryVersion && verInt < 20660000) {
            BrowserStatusPref.setDefaultBrowserFlag(true);
            BrowserStatusPref.setSystemBrowserFlag(true);
        }
    }
    
    

    public long getBrowserSearchTime() {
        return getLong("browser_search_time", 0);
    }
    
    public void setBrowserSearchTime(long searchTime) {
        putLong("browser_search_time", searchTime);
    }
    
    public int getBrowserSearchCount() {
        return getInt("browser_search_count", 0);
    }
    
    /**
     * Adds count to the stored total with a separate read and write: stored 5 plus 3 stores 8. A
     * negative count lowers the total.
     */
    public void addBrowserSearchCount(int count) {
        int oldValue = getBrowserSearchCount();
        putInt("browser_search_count", oldValue+count);
    }    
    
    public int getBrowserSearchHitCount() {
        return getInt("browser_search_hit_count", 0);
    }
    
    public void addBrowserSearchHitCount(int count) {
        int oldValue = getBrowserSearchHitCount();
        putInt("browser_search_hit_count", oldValue+count);
    }
    
    public void setBrowserSearchSuggestion(String suggest) {
        putString("browser_search_suggestion", suggest);
    }

    public String getBrowserSearchSuggestion() {
        return getString("browser_search_suggestion", "");
    }
    
    public void setScreenOffDuringBrowsing(boolean screenOff) {
        putBoolean("is_screen_off_during_browsing", screenOff);
    }
    
    public void setUrlSuggestionMatched(boolean match) {
        putBoolean("url_suggestion_matched", match);
    }
    
    /** Last time when application sent scanned time to badge */
    public void setLastBadgeNotificationTime(long time) {
        putLong("last_badge_notification_time", time);
    }
    
    public void setClipboardCondNotClickTimes( int times ) {
        putInt("clipboard_cond_not_click_times", times);
    }
    
    public int getClipboardCondNotClickTimes() {
        return getInt("clipboard_cond_not_click_times", 0);
    }
    public void setLastPrivacyScheduleScanTime(long timestamp) {
        putLong("last_privacy_schedule_scan_time",timestamp);
    }
    public long getLastPrivacyScheduleScanTime() {
        return getLong("last_privacy_schedule_scan_time", 0);
    }
    
    public boolean hasCheckedAntitheftUsage() {
        return getBoolean("has_check_antitheft_usage",false);
    }
    
    public void markAntitheftUsageChecked() {
        putBoolean("has_check_antitheft_usage",true);
    }
    
    public void setOriginAntitheftUser(boolean isOrigin) {
        putBoolean("origin_antitheft_user",isOrigin);
    }
    
    /**
     * Returns true while the key is unset or true and flips it to false at the same time, so only
     * the first call after that sees true.
     */
    public boolean consumeFirstUpdateCloudAsset(){
        String key = "first_update_cloud_asset";
        boolean value = getBoolean(key, true);
        if(value){
            putBoolean(key, false);
        }
        return value;
    }

    // service start at 
    public long getServiceStartTime() {
        return getLong("service_start_time", 0);
    }
    
    /**
     * Stores SystemClock.elapsedRealtime, which is time since boot and not wall-clock time. The
     * value is only comparable with other elapsedRealtime readings from the same boot, as with
     * markServiceLastLiveTime.
     */
    public void markServiceStartTime() {
        putLong("service_start_time", SystemClock.elapsedRealtime());
    }
    
    // service last live at
    public long getServiceLastLiveTime() {
        return getLong("service_last_live_time", 0);
    }
    
    public void markServiceLastLiveTime() {
        putLong("service_last_live_time", SystemClock.elapsedRealtime());
    }
    
    // save client side gaid
    public void setClientGaid(String gaid) {
        putString("client_gaid", gaid);
    }
    
    //Store eula version user agreed
    public void setAgreedEulaVersion(String version) {
        putString("agreed_eula_version", version);
    }
    
    //Store user experience program version user agreed
    public void setAgreedUserExperienceProgramVersion(String version) {
        putString("agreed_user_experience_program_version", version);
    }
	
    public int getInstallScanVirusCount(){
        return getInt("installScanVirusCount", 0);
    }
    
    public boolean getQrScannedFlag(){
        return getBoolean("qrcode_new_user", true);
    }
    
    public void setQrScannedFlag(boolean isNewUser){
        putBoolean("qrcode_new_user", isNewUser);
    }
    
    public boolean isAskBeforeOpenLink(){
        return getBoolean("ask_before_open_link", true);
    }
    
    public void setAskBeforeOpenLink(boolean askBeforeOpenLink){
        putBoolean("ask_before_open_link", askBeforeOpenLink);
    }
    
    public long getQrLastOpenTime(){
        return getLong("last_open_time", 0);
    }
    
    public void setQrLastOpenTime(long lastOpenTime){
        putLong("last_open_time", lastOpenTime);
    }

    // the scanner's toggle is the same setting the result dialogs read
    public boolean isQrAskEnabled() {
        return isAskBeforeOpenLink();
    }

    public void setQrAskEnabled(boolean enabled) {
        setAskBeforeOpenLink(enabled);
    }

    /** Main-process settings defaults: runs the migration once for each installed version. */
    public void applyDefaults() {
        // The installed version code is formatted with VersionUtils and compared with the stored
        // migration_version. Migration runs only when they differ, so repeated calls for the same
        // version do nothing further.
        String version = ks.cm.antivirus.utils.VersionUtils.formatVersion(
                com.alterel.security.util.PackageInfoUtil.getVersionCode(MobileDubaApplication.getInstance()));
        if (!version.equals(getString("migration_version", ""))) {
            migrateVersion(version);
        }
    }

    /**
     * Zero is the same value getServiceStartTime returns when nothing was ever stored, so a
     * cleared time and a missing one look alike.
     */
    public void clearServiceStartTime() {
        putLong("service_start_time", 0);
    }

    public void clearServiceRestartCount() {
        putInt("service_restart_count", 0);
    }

    public void clearServiceStopTime() {
        putLong("service_stop_time", 0);
    }

    public void clearServiceCrashCount() {
        putInt("service_crash_count", 0);
    }

    /**
     * Overwrites install_time with the current wall-clock time on every call.
     */
    public void initInstallInfo() {
        putLong("install_time", System.currentTimeMillis());
    }

    public void setVersionName(String versionName) {
        putString("version_name", versionName);
    }

    public void setUpgradeChecked(boolean checked) {
        putBoolean("upgrade_checked", checked);
    }

    public boolean shouldPullCloudMsg() {
        return getBoolean("pull_cloud_msg", true);
    }

    public boolean isFirstRunInitialized() {
        return getBoolean("first_run_initialized", false);
    }

    /**
     * Nothing in this class sets the flag back to false, so isFirstRunInitialized stays true once
     * this has run.
     */
    public void setFirstRunInitialized() {
        putBoolean("first_run_initialized", true);
    }

    public String getLoginAccount() {
        return getString("login_account", "");
    }

    public void setLoggedIn(boolean loggedIn) {
        putBoolean("logged_in", loggedIn);
    }

    public boolean isDeepCloudSynced() {
        return getBoolean("deep_cloud_synced", false);
    }

    public boolean isLegacyRiskIgnored() {
        return getBoolean("legacy_risk_ignored", false);
    }
}
