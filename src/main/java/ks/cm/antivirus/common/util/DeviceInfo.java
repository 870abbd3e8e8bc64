/*
 * Static helpers for device and app state: launching activities with a success result, the
 * unknown-sources setting, reading and applying locales, app version lookup, a padded device id,
 * network status and type, and a device-id percentage bucket. For locales, applyStoredLocale takes
 * either the current default locale or getStoredLocale's GlobalPref values and passes them to
 * applyLocale, which updates both the JVM default and the application resources. isWithinPercent
 * keeps the parsed device digit in a static field across calls.
 */
package ks.cm.antivirus.common.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.alterel.security.util.DeviceUtils;

import java.util.Locale;

import ks.cm.antivirus.locale.AppLocale;
import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.main.MobileDubaApplication;

public class DeviceInfo {

    public static final int		SDK_FLAG_LOW					= 0x8000;
    public static final int		SDK_FLAG_HIGH					= 0x1000000;
    /**
     * Public and mutable; the static block fills it from Build.SERIAL on API 9 (Gingerbread) and
     * later, and leaves it empty otherwise or when reading throws.
     */
    public static String		SERIAL_NUMBER					= "";
    static {
        try {
            SERIAL_NUMBER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? Build.SERIAL : "";
        } catch ( Throwable e ) {
            e.printStackTrace();
        }
    }

    public static boolean startActivitySafely( Context context , Intent intent ) {
        // Any exception from startActivity, not only a missing activity, gives false; the
        // exception is printed either way.
        boolean isStarted = true;
        try {
            context.startActivity( intent );
        } catch ( ActivityNotFoundException e ) {
            e.printStackTrace();
            isStarted = false;
        } catch ( Exception e ) {
            e.printStackTrace();
            isStarted = false;
        }

        return isStarted;

    }

    /**
     * Detects the state of the "Install non-market apps" option.
     * 
     * @return 1 if unknown sources is enabled, 0 if not enabled, -1 if an
     *         error occurs.
     */
    public static int getUnknownSourcesState() {
        // Stays -1 only when reading the setting throws; an absent setting reads as the default 0
        // and gives 0.
        int result = -1;

        Context context = MobileDubaApplication.getInstance();
        try {
            long value = Settings.Secure.getInt( context.getContentResolver() ,
                Settings.Secure.INSTALL_NON_MARKET_APPS ,
                0 );
            if ( value > 0 ) {
                result = 1;
            } else {
                result = 0;
            }
        } catch ( Exception e ) {
        }

        return result;
    }

    /**
     * get phone Locale String.
     * Just get current Locale, Language_Country format, exp: en_US
     * 
     * @return String current Locale String
     */
    public static String getPhoneLocaleString() {
        // Country may be empty, giving for example "en_" for a language-only locale.
        String phoneLanguage = MobileDubaApplication.getInstance().GetPhoneLocale().getLanguage();
        String phoneCountry = MobileDubaApplication.getInstance().GetPhoneLocale().getCountry();
        String phoneLocale = phoneLanguage + "_" + phoneCountry;

        return phoneLocale;
    }

    /**
     * Apply Last Locale Setting.
     */
    public static void applyStoredLocale() {
        Context appContext = MobileDubaApplication.getInstance().getApplicationContext();

        // Auto mode uses the JVM default locale; after an earlier applyLocale call, that is the
        // locale the call set.
        if ( GlobalPref.getInstance().isAutoSetLanguage() ) {
            Locale locale = Locale.getDefault();

            AppLocale appLocale = null;
            if ( locale != null ) {

                String language = locale.getLanguage();
                String country = locale.getCountry();
                appLocale = new AppLocale( appContext , language , country );
            }
            if ( appLocale != null ) {

                applyLocale( appLocale , appContext );
            }
        } else {
            // getStoredLocale never returns null, so applyLocale always runs on this path.
            AppLocale appLocale = getStoredLocale( appContext );
            applyLocale( appLocale , appContext );
        }
    }

    /**
     * Apply locale
     * 
     * @param appLocale
     *            target locale
     * @param context
     *            application context.
     */
    public static void applyLocale( AppLocale appLocale , Context context ) {

        if ( appLocale == null || context == null ) {
            return;
        }

        String language = appLocale.getLanguage();
        String country = appLocale.getCountry();

        Locale locale = new Locale( language , country );
        // Changes the process-wide default used by Locale-dependent formatting, then writes the
        // same locale into the resource configuration so resource lookups follow it.
        Locale.setDefault( locale );
        Resources resources = context.getResources();
        if ( resources != null ) {
            Configuration config = resources.getConfiguration();
            if ( config != null ) {
                config.locale = locale;
            }
            DisplayMetrics dm = resources.getDisplayMetrics();
            if ( config != null && dm != null ) {
                // If either value is null, the locale is set on the config object but the
                // resources are not refreshed.
                resources.updateConfiguration( config , dm );
            }

        }
    }

    /**
     * Get locale setting.
     * 
     * @param context
     *            application context.
     * @return current locale setting.
     */
    public static AppLocale getStoredLocale( Context context ) {
        // The placeholders "language_default" and "country_default" are replaced below from the
        // current resource configuration.
        String language = GlobalPref.getInstance().getLanguageSelected();
        String country = GlobalPref.getInstance().getCountrySelected();
        try {
            Configuration config = context.getResources().getConfiguration();
            // The context null check comes after context.getResources(), so a null context throws
            // first and ends in the catch.
            if ( context != null &&
                            language.equalsIgnoreCase( "language_default" ) &&
                            config != null &&
                            config.locale != null ) {
                language = config.locale.getLanguage();
            }
            if ( context != null &&
                            country.equalsIgnoreCase( "country_default" ) &&
                            config != null &&
                            config.locale != null ) {
                country = config.locale.getCountry();
            }
        } catch ( Throwable be ) {
            // Any failure, including a null stored language, falls back to English with no
            // country.
            language = "en";
            country = "";
        }
        return new AppLocale( context , language , country );
    }

    /**
     * get stored language, equivalent to getStoredLocale(contextt).getLanguage()
     * 
     * @param context
     *            application context
     * @return current stored language
     */
    public static String getStoredLanguage( Context context ) {
        String language = "";
        AppLocale locale = getStoredLocale( context );
        if ( locale != null ) {
            language = locale.getLanguage();
        }
        return language;
    }

    /**
     * get app version code
     * 
     * @param context
     * @param element
     * @return version code, null if no package info is found
     */
    public static String getAppVersionCode( Context context , Class< ? > element ) {

        String version = null;
        if ( context == null || element == null ) {
            return version;
        }

        // The ComponentName only serves to get the package name of context; the package of element
        // plays no part.
        ComponentName componentName = new ComponentName( context , element );

        try {
            // PackageInfoCache widens flags 0 to GET_PERMISSIONS | GET_META_DATA, so its cache can
            // serve this lookup; any failure leaves null.
            PackageInfo info = PackageInfoCache.getInstance().getPackageInfo(
                componentName.getPackageName() , 0 );
            version = Integer.toString( info.versionCode );
        } catch ( Exception e ) {
        }

        return version;
    }

    public static String getPaddedDeviceId( Context context ) {
        String androidId = DeviceUtils.getAndroidId( context );
        int deviceIdLength = androidId != null ? androidId.length() : 0;
        StringBuilder paddedDeviceId = new StringBuilder();
        // Zeros go in front: a six-character id "abc123" becomes ten '0's followed by "abc123";
        // ids of 16 or more characters come back unchanged, and a null id gives sixteen zeros.
        int targetLen = 16;
        // we need to pad the last digits when the Android ID is shorter than 16
        // bytes
        if ( targetLen > deviceIdLength ) {
            for ( int j = 0 ; j < targetLen - deviceIdLength ; j++ ) {
                paddedDeviceId.append( '0' );
            }
        }

        if ( androidId != null ) {
            paddedDeviceId.append( androidId );
        }
        return paddedDeviceId.toString();
    }

    public static boolean isWifiConnected( Context ctx ) {
        if ( ctx == null ) {
            return false;
        }
        try {
            WifiManager wifiManager = (WifiManager) ctx.getSystemService( Context.WIFI_SERVICE );
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ip = 0;
            if ( wifiInfo != null ) ip = wifiInfo.getIpAddress();

            boolean isWifiConnent = false;
            // Wi-Fi counts as connected only when it is enabled and the connection reports a
            // non-zero IP address; a missing WifiInfo leaves ip at 0.
            if ( wifiManager.isWifiEnabled() ) {
                if ( ip != 0 ) {
                    isWifiConnent = true;
                } else {
                    isWifiConnent = false;
                }

            } else {
                isWifiConnent = false;
            }
            return isWifiConnent;
        } catch ( NullPointerException e ) {
            return false;
        } catch ( IncompatibleClassChangeError ice ) {

        } catch ( SecurityException se ) {

        } catch ( Throwable e ) {

        }
        // Reached after any throwable other than NullPointerException is caught, so every failure
        // path answers false.
        return false;
    }

    public static boolean isNetworkConnected( Context context ) {
        if ( context == null ) {
            return false;
        }

        try {
            ConnectivityManager connManager = (ConnectivityManager) context
                            .getSystemService( Context.CONNECTIVITY_SERVICE );
            NetworkInfo info = connManager.getActiveNetworkInfo();
            // Connected means an active network exists and reports isConnected; any throwable
            // gives false.
            if ( info == null || !info.isConnected() ) {
                return false;
            }
            return true;
        } catch ( Throwable e ) {
        }
        return false;
    }

    /**
     * Last hex digit of the padded Android ID, from 0 to 15. It is -1 until parsed and stays -1
     * after a failed parse, so the next call tries again.
     */
    private static int	cachedDeviceDigit	= -1;
    static int			cachedValue			= -1;

    /**
     * 使用设备的ANDROID
     * ID的最后一位并判断是否位于传入的范围内。
     * 
     * @param percentage
     *            给出的百分比范围，must be within [0, 100]
     * @return true 如果percentage为正，且deviceId的最后一位落在范围中
     */
    public static boolean isWithinPercent( int percentage ) {
        return isWithinPercent( percentage , false );
    }

    /**
     * 使用设备的ANDROID
     * ID的最后一位并判断是否位于传入的范围内。
     * 
     * @param percentage
     *            给出的百分比范围，must be within [0, 100]
     * @property inverse
     *           是否反转百分比，此值为假如传入50，匹配ANDROID
     *          ID的最后一位为0～7，此值为真则匹配9～f
     * @return true 如果percentage为正，且deviceId的最后一位落在范围中
     */
    public static boolean isWithinPercent( int percentage , boolean inverse ) {
        boolean isIn = false;
        // Zero or negative percentages never match, and 100 always matches without reading the
        // device id.
        if ( percentage > 0 ) {
            if ( percentage == 100 ) {
                isIn = true;
            } else {
                if ( cachedDeviceDigit == -1 ) {
                    try {
                        String deviceId = DeviceUtils.getPaddedAndroidId( MobileDubaApplication
                                        .getInstance().getApplicationContext() );
                        if ( deviceId != null && deviceId.length() > 0 ) {
                            // Parses the final character as hex, so an id ending in 'c' gives 12.
                            cachedDeviceDigit = Integer.parseInt( "" + deviceId.charAt( deviceId
                                            .length() - 1 ) , 16 );
                        }
                    } catch ( Exception e ) {
                    }
                }
                // Truncated threshold on a 0–15 scale: 50 gives 7.5, then 7, so digits 0–7 match
                // (8 of 16); 1 to 6 give 0, so only digit 0 matches.
                int val = (int) ( ( ( (float) percentage / 100.0f ) * 15.0f ) );
                // Inverse maps d to 16 - d, so at 50 the digits 9–f match (7 values), and digit 8
                // falls in neither bucket.
                int digit = inverse ? 16 - cachedDeviceDigit : cachedDeviceDigit;
                // A digit that never parsed (-1) gives false whatever the inverse flag.
                isIn = ( cachedDeviceDigit >= 0 && digit <= val );
            }
        }
        return isIn;
    }

    /*
     * 获取网络类型。
     * 
     * @return 返回值可能是：-1没有网络, 0未知, 1 wifi, 2 2g, 3 3g, 4 4g
     */
    public static int getNetworkTypeCode() {
        ConnectivityManager connectivityManager = (ConnectivityManager) MobileDubaApplication
                        .getInstance()
                        .getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // -1 when no connected active network exists; Wi-Fi gives 1 before the mobile subtype is
        // read.
        int netWorkType = -1;
        if ( activeNetInfo != null && activeNetInfo.isConnected() ) {
            if ( ConnectivityManager.TYPE_WIFI == activeNetInfo.getType() ) {
                netWorkType = 1;
            } else {
                // Other connections are classed by subtype; any subtype not listed,
                // NETWORK_TYPE_UNKNOWN included, gives 0.
                switch ( activeNetInfo.getSubtype() ) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        netWorkType = 2;
                        break;

                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        netWorkType = 3;
                        break;

                    case TelephonyManager.NETWORK_TYPE_LTE:
                        netWorkType = 4;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    default:
                        netWorkType = 0;
                        break;
                }
            }
        }
        return netWorkType;
    }

}
