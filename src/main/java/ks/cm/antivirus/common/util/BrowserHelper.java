/*
 * Checks which of a fixed list of browser packages are installed and, from that scan, picks the
 * default browser package and the history and searches URIs that other code reads through the
 * getters. initBrowsers runs the scan once per process, and refreshBrowsers always reruns it; both
 * then call DefaultBrowser.checkCmsBrowserStatus. Results live in static fields, so the getters
 * return whatever the last scan left, or the initial values if no scan has run. The
 * com.android.chrome entry is listed only when the stored stability value written by
 * saveChromeStability equals 1.
 */
package ks.cm.antivirus.common.util;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Browser;

import java.util.ArrayList;
import java.util.List;

import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.utils.ContentResolverHelper;

public class BrowserHelper {
    public final static String cmSdkId = com.alterel.sdk.SdkInfo.getSdkId();
    public final static String cmSdkChannel = com.alterel.sdk.SdkInfo.getSdkChannel();
    /** The vendor's own browser (BrowserType.CN_CM_BROWSER). */
    public static final String CMS_BROWSER_PACKAGE_NAME = "com.ksmobile.cb";
    /**
     * Order matters: the scan walks this array in sequence, and a later installed entry overwrites
     * defaultBrowserPackage and currentHistoryUri. For example, with both com.android.browser and
     * com.asus.browser present, the default ends as com.asus.browser.
     */
    public static final String[] browserPackages = {"com.android.chrome", "com.android.browser", "com.sec.android.app.sbrowser", "com.google.android.browser", "com.htc.sense.browser", "com.asus.browser"};
    /**
     * getInstalledBrowsers returns this same list object, and each scan clears and refills it in
     * place.
     */
    private static List<String> installedBrowsers = new ArrayList<String>();
    private static String defaultBrowserPackage = "com.android.browser";

    private static final Uri chromeBookmarksUri = Uri.parse("content://com.android.chrome.browser/bookmarks");
    private static final Uri chromeHistoryUri = Uri.parse("content://com.android.chrome.browser/history");
    private static final Uri bookmarksUri = Browser.BOOKMARKS_URI;
    public static final Uri miuiHistoryUri = Uri.parse("content://com.miui.browser/history");
    public static final Uri sbrowserHistoryUri = Uri.parse("content://com.sec.android.app.sbrowser.browser/history");
    public static final Uri htcHistoryUri = Uri.parse("content://com.htc.sense.browser/history");
    public static final Uri asusHistoryUri = Uri.parse("content://com.asus.browser/history");
    /**
     * These initial values hold until a scan finds a package that changes them.
     */
    private static Uri currentHistoryUri = bookmarksUri;
    private static final Uri sbrowserSearchesUri = Uri.parse("content://com.sec.android.app.sbrowser.browser/searches");
    private static Uri currentSearchesUri = Browser.SEARCHES_URI;

    private static String chromeVersionName = "0";
    private static boolean chromeVersionNewer = false;
    public static String chromeMainActivity = "com.android.chrome.Main";
    public static String googleChromeMainActivity = "com.google.android.apps.chrome.Main";
    private static boolean initialized = false;

    public static Uri getSearchesUri() {
        return currentSearchesUri;
    }

    public static Uri getHistoryUri() {
        return currentHistoryUri;
    }

    public static Uri getChromeHistoryUri() {
        return chromeHistoryUri;
    }

    public static String getDefaultBrowserPackage() {
        return defaultBrowserPackage;
    }

    public synchronized static void initBrowsers(Context context){
        // The flag is set at the end of detectBrowsers, so later calls skip the scan. synchronized
        // keeps two first callers from scanning at once.
        if(!initialized) {
            detectBrowsers(context);
            DefaultBrowser.checkCmsBrowserStatus(context);            
        }
    }

    public static synchronized void refreshBrowsers(Context context) {
        detectBrowsers(context);
        DefaultBrowser.checkCmsBrowserStatus(context);  
    }

    public static synchronized List<String> getInstalledBrowsers() {
        return installedBrowsers;
    }

    public static String getChromePackage() {
        return "com.android.chrome";
    }

    public static PackageInfo getPackageInfoSafe(final Context context, final String packageName) {
        PackageInfo packageInfo = null;
        if (context != null && packageName != null) {
            try {
                // Any failure, including NameNotFoundException for an absent package, yields null,
                // which detectBrowsers treats as not installed.
                packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);
            } catch (Exception ex) {
                // Failed to get package info.
            }

        }
        return packageInfo;
    }

    private static List<String> detectBrowsers(Context context) {
        installedBrowsers.clear();
        for (String browserPkg : browserPackages) {
            boolean installed;
            PackageInfo browserPackageInfo = getPackageInfoSafe(context, browserPkg);
            installed = browserPackageInfo != null;
            if (installed) {
                if (browserPkg.equals("com.android.chrome")) {
                    chromeVersionName = browserPackageInfo.versionName;
                    // True only for versions strictly above the given one: 44.0.1 compares as 1,
                    // and an identical string compares as 0.
                    chromeVersionNewer = BrowserHelper.compareVersions(chromeVersionName, "43.0.2357.93") > 0;
                } else if (browserPkg.equals("com.sec.android.app.sbrowser")) {
                    // Samsung Browser uses a different URI for searches and history
                    currentHistoryUri = sbrowserHistoryUri;
                    currentSearchesUri = sbrowserSearchesUri;
                    defaultBrowserPackage = "com.sec.android.app.sbrowser";
                }else if (browserPkg.equals("com.android.browser")) {
                    defaultBrowserPackage = "com.android.browser";
                }else if (browserPkg.equals("com.google.android.browser")) {
                    defaultBrowserPackage = "com.google.android.browser";
                }else if (browserPkg.equals("com.htc.sense.browser")) {
                    // Keeps the package's own history URI only if a query on it returns a cursor;
                    // otherwise it uses bookmarksUri.
                    currentHistoryUri = resolveHistoryUri(context, htcHistoryUri, bookmarksUri);
                    defaultBrowserPackage = "com.htc.sense.browser";
                } else if (browserPkg.equals("com.asus.browser")) {
                    currentHistoryUri = resolveHistoryUri(context, asusHistoryUri, bookmarksUri);
                    defaultBrowserPackage = "com.asus.browser";
                }

                //Add to installedBrowser list
                boolean chromeDisabled = false;
                if (browserPkg.equals(BrowserHelper.getChromePackage())) {
                    // Chrome is listed only when its stability flag is set
                    if (!chromeDisabled && getChromeStability() == 1) {
                        installedBrowsers.add(browserPkg);
                    }
                } else {
                    installedBrowsers.add(browserPkg);
                }
            }
        }

        BrowserHelper.initialized = true;
        return installedBrowsers;
    }

    static public Integer compareVersions(String first, String other) {
        // Each part is compared as a string first, and only the first differing part is parsed as
        // an int, so a non-numeric part there throws NumberFormatException.
        String firstParts[] = first.split("\\.");
        String otherParts[] = other.split("\\.");

        int index = 0;
        while (index < firstParts.length && index < otherParts.length) {
            if (firstParts[index].equals(otherParts[index])) {
                index++;
            } else {
                break;
            }
        }

        // Numeric, not textual: "43.0.10" vs "43.0.9" stops at index 2 and 10 > 9 gives 1. "43.0"
        // vs "43.0.1" shares its whole prefix, so the lengths 2 - 3 give -1.
        if (index < firstParts.length && index < otherParts.length) {
            return Integer.signum(Integer.valueOf(firstParts[index]).compareTo(Integer.valueOf(otherParts[index])));
        } else {
            return Integer.signum(firstParts.length - otherParts.length);
        }
    }

    // Returns uri if its provider answers a query, otherwise fallback
    private static Uri resolveHistoryUri(Context context, Uri uri, Uri fallback) {
        ContentProviderClient client = null;
        Cursor cursor = null;
        try {
            client = ContentResolverHelper.acquireClient(context.getContentResolver(), uri);
            cursor = client.query(uri, null, null, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (client != null) {
                client.release();
            }
        }

        // Only the cursor reference is checked, after it has been closed. A failed acquire or
        // query leaves it null, which selects the fallback.
        return cursor == null ? fallback : uri;
    }

    public static void saveChromeStability(final int stability) {
        // The time of the save is stored under its own key next to the value.
        GlobalPref.getInstance().putLong("chrome_stability_timestamp", System.currentTimeMillis());
        GlobalPref.getInstance().putInt("chrome_stability", stability);
    }

    public static int getChromeStability() {
        // Returns 0 when no value has been saved.
        return GlobalPref.getInstance().getInt("chrome_stability", 0);
    }

    public static boolean isChromeInstalled(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.android.chrome", PackageManager.GET_GIDS);
            // An absent package throws NameNotFoundException rather than returning null, which
            // ends in false.
            if (packageInfo != null) return true;
            return false;
        } catch (PackageManager.NameNotFoundException ex) {
            // do nothing, just eats the exception
        }
        return false;
    }
}
