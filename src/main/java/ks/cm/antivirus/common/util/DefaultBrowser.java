/*
 * Finds which package handles http and https links by default and decides, with cloud-configured
 * MCC whitelists, whether the CMS browser status report should run. resolveBrowserPackage feeds
 * getDefaultHttpBrowser and getDefaultHttpsBrowser, getBrowserInfo merges the two, and
 * checkCmsBrowserStatus compares the merged result with KNOWN_BROWSER_LIST after two
 * isAllowedByCloudConfig checks. The string "no_default_browser" stands for an unresolved or
 * chooser-only handler throughout.
 */
package ks.cm.antivirus.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.alterel.security.util.DeviceUtils;
import com.drarivik.browser.history.BrowserType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ks.cm.antivirus.cloudconfig.CloudConfig;
import ks.cm.antivirus.main.GlobalPref;

public class DefaultBrowser {

    /**
     * Built once when the class loads; outside chrome-only mode, a default browser in this list
     * never triggers the report.
     */
    private static final String[] KNOWN_BROWSERS = new String[]{ "com.android.chrome", BrowserHelper.CMS_BROWSER_PACKAGE_NAME, BrowserHelper.getDefaultBrowserPackage() };

    private static final List<String> KNOWN_BROWSER_LIST = Arrays.asList( KNOWN_BROWSERS );

    /**
     * 通过云端配置判断某些功能是否允许开启
     */
    private static boolean isAllowedByCloudConfig( String mcc, String configKey, String defaultConfig ) {
        // Every branch below overwrites this. With no SIM MCC, only a default list of "all" (in
        // any letter case) allows; otherwise the cloud value decides.
        boolean isInWhitelist = true;
        if ( mcc == null || mcc.equals( "" ) ) {//无法获取本地MCC则used defaultConfig
            if ( defaultConfig.toLowerCase().equals( "all" ) ) {//默认配置的MCC列表为all
                isInWhitelist = true;
            } else {
                isInWhitelist = false;
            }
        } else {
            String cfg = CloudConfig.getString( "cloud_recommend_config", configKey, defaultConfig );
            // An empty, missing or "000" cloud value turns the feature off for every MCC.
            if ( cfg == null || cfg.trim().equals( "" ) || cfg.trim().equals( "000" ) ) {//通过云配置关闭或者删除了云配置key
                isInWhitelist = false;
            } else if ( cfg.trim().equals( "all" ) ) {
                isInWhitelist = true;
            } else {
                // A list such as "460, 310" with mcc "310" splits into "460" and " 310"; trimming
                // lets the second match, so the result is true.
                String[] mcclist = cfg.split( "," );
                isInWhitelist = false;
                for ( String str : mcclist ) {
                    if ( str.trim().equals( mcc ) ) {
                        isInWhitelist = true;
                        break;
                    }
                }
            }
        }
        return isInWhitelist;
    }

    public static List<BrowserType> getInstalledBrowsers( Context context ) {
        List<BrowserType> result = new ArrayList<BrowserType>( 0 );

        return result;
    }

    /**
     * 获取默认http浏览器包名
     */
    public static String getDefaultHttpBrowser( Context cxt ) {
        return resolveBrowserPackage( cxt, "http://" );
    }

    /**
     * 获取默认https浏览器包名
     */
    public static String getDefaultHttpsBrowser( Context cxt ) {
        return resolveBrowserPackage( cxt, "https://" );
    }

    private static String resolveBrowserPackage( Context cxt, String schema ) {
        // Kept when nothing resolves or when resolution lands on the system chooser.
        String defaultHandler = "no_default_browser";

        Intent intent = new Intent( Intent.ACTION_VIEW , Uri.parse( schema ) );
        PackageManager pm = cxt.getPackageManager();
        // MATCH_DEFAULT_ONLY only considers filters supporting CATEGORY_DEFAULT; with several
        // candidates and no default chosen, the result is the chooser, which is rejected below.
        ResolveInfo resInfo = pm.resolveActivity( intent , PackageManager.MATCH_DEFAULT_ONLY );

        if ( resInfo != null && resInfo.activityInfo != null ) {
            ActivityInfo activityInfo = resInfo.activityInfo;

            // Package and activity name must both be non-null and differ from the sentinel; a
            // package named "android" is treated like the chooser.
            if ( activityInfo.packageName != null &&
                    !activityInfo.packageName.equals( defaultHandler ) &&
                    !activityInfo.packageName.equals( "android" ) &&
                    activityInfo.name != null &&
                    !activityInfo.name.equals( defaultHandler ) &&
                    !activityInfo.name.equals( "com.android.internal.app.ResolverActivity" ) ) { // the chooser resolving means no default browser is set
                defaultHandler = activityInfo.packageName;
            } else {
                defaultHandler = "no_default_browser";
            }
        }

        return defaultHandler;
    }

    /**
     * 获取默认的浏览浏览器
     */
    private static BrowserInfo getBrowserInfo( Context cxt ) {
        String httpHandler = getDefaultHttpBrowser( cxt );
        String httpsHandler = getDefaultHttpsBrowser( cxt );
        String defaultHandler = "no_default_browser";
        // A default exists only when both schemes resolve to the same real package: http to chrome
        // with https at the sentinel gives the sentinel.
        if ( !httpHandler.equals( defaultHandler ) && httpHandler.equals( httpsHandler ) ) {
            defaultHandler = httpHandler;
        }
        return new BrowserInfo( defaultHandler , httpHandler , httpsHandler );
    }

    /**
     * Checks the default browser and triggers the CMS browser status report if:
     * 1. there is no default browser and the user's mcc is enabled by "enable_cmsbrowser_mcc_list", or
     * 2. "enable_cmsbrowser_without_checking_chrome" applies and the default browser is chrome, or
     * 3. otherwise, the mcc is enabled and the default browser is not a known browser
     */
    public static void checkCmsBrowserStatus( Context context ) {
        String mcc = DeviceUtils.getSimMcc( context );
        // With no SIM MCC this is true, because the default list is "all".
        boolean mccValid = isAllowedByCloudConfig( mcc , "enable_cmsbrowser_mcc_list" , "all" );
        boolean chromeOnly = false;
        if ( mccValid ) {
            // Read only when the MCC check passes; with no MCC it is false, since its empty
            // default is not "all".
            chromeOnly = isAllowedByCloudConfig( mcc , "enable_cmsbrowser_without_checking_chrome" , "" );
        }

        String defaultBrowser = getBrowserInfo( context ).defaultBrowser;
        boolean needReport = false;
        // With no default browser, the MCC whitelist alone decides.
        if ( defaultBrowser.equals( "no_default_browser" ) ) {
            needReport = mccValid;
        } else {
            // Chrome-only mode reports only a chrome default; otherwise any default outside
            // KNOWN_BROWSER_LIST reports.
            if ( chromeOnly ) {
                needReport = mccValid && defaultBrowser.equals( "com.android.chrome" );
            } else {
                needReport = mccValid && !KNOWN_BROWSER_LIST.contains( defaultBrowser );
            }
        }
        if ( needReport ) {
            reportCmsBrowserStatus( context );
        }
    }

    private static void reportCmsBrowserStatus( Context context ) {
    }

    public static void reportBrowserStatusOncePerDay() {
        // Stores the current time once at least 86,400,000 ms (24 hours) have passed since the
        // stored one; a missing value reads as 0, so the first call stores.
        if ( System.currentTimeMillis() - GlobalPref.getInstance().getLong( "has_report_cmsb_status" , 0 ) >= 24 * 60 * 60 * 1000 ) {
            GlobalPref.getInstance().putLong( "has_report_cmsb_status" , System.currentTimeMillis() );
        }
    }

}
