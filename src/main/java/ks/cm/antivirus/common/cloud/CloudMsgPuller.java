/*
 * Singleton that downloads the cloud message JSON into an app-private file at most once every two
 * hours. pullIfStale compares the last successful save time in the "datacenter" prefs and posts
 * this runnable to BackgroundThread.handler. run first fetches the version endpoint and compares
 * its "data.cloudMsgEx" timestamp with the stored local version. It then fetches the message URL,
 * which was built once from device and locale parameters, and saves the JSON, the save time and
 * the new version. The pulling flag is set before posting and cleared at the end of run, so calls
 * in between do nothing.
 */
package ks.cm.antivirus.common.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.drarivik.krcmd.env.EnvHelper;
import com.drarivik.krcmd.lang.LanguageHelper;
import com.drarivik.krcmd.thread.BackgroundThread;
import com.drarivik.krcmd.util.AppHelper;
import com.drarivik.krcmd.util.DubaConfigStore;
import com.drarivik.krcmd.util.JsonFileHelper;
import com.drarivik.krcmd.util.LogUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import ks.cm.antivirus.main.MobileDubaApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudMsgPuller implements Runnable {
    /**
     * Created lazily under the class lock by getInstance and reused for the life of the process.
     */
    private static CloudMsgPuller instance;
    private final String logTag = "PullDataFromCloud";
    private final String cloudMsgUrl = "http://api.cloudmsg.example/api/GetCloudMsgEx";
    private final String versionCheckUrl = "http://update.cloudmsg.example/security/getversions.php";
    private final String cloudMsgFileName = "GetCloudMsgEx.json";
    private final String dataCenterPrefName = "datacenter";
    private final String requestDataKey = "request_data";
    private final String localVersionKey = "local_version";
    private final int timeoutMs = 5000;
    private final int maxRetries = 3;
    private final int fallbackRetries = 2;
    /**
     * Becomes true once cloudUrl is built, so the query string is computed only once per instance.
     */
    private boolean initialized = false;
    private boolean pulling = false;
    private Context context;
    /**
     * Remote version accepted by the last isNewerVersion that returned true after parsing; it is
     * persisted only after a successful download.
     */
    private String cloudMsgVersion;
    private String cacheFilePath;
    private SharedPreferences prefs;
    private SimpleDateFormat dateFormat;
    private String cloudUrl;

    private CloudMsgPuller() {
        this.context = MobileDubaApplication.getInstance();
        this.cacheFilePath = this.getCacheFilePath();
        this.prefs = this.context.getSharedPreferences( this.dataCenterPrefName, Context.MODE_PRIVATE );
        // Remote and local versions must both parse with this pattern; a string that does not
        // parse makes isNewerVersion return false.
        this.dateFormat = new SimpleDateFormat( "yyyyMMdd.HHmmss" );
        this.buildCloudUrl();
    }

    public static CloudMsgPuller getInstance() {
        if ( instance == null ) {
            synchronized( CloudMsgPuller.class ) {
                if ( instance == null ) {
                    instance = new CloudMsgPuller();
                }
            }
        }

        return instance;
    }

    private void buildCloudUrl() {
        if ( !this.initialized ) {
            this.cloudUrl = this.cloudMsgUrl + this.buildRequestParams();
            this.initialized = true;
        }

    }

    public void pullIfStale() {
        if ( !this.pulling ) {
            if ( !this.initialized ) {
                this.buildCloudUrl();
            }

            long now = System.currentTimeMillis();
            // at most one request every two hours
            long minInterval = 7200000L;
            // Missing key reads as 0, so the first call always pulls. The gap must be strictly
            // greater than 7,200,000 ms: 7,200,001 ms since the last save pulls, and exactly
            // 7,200,000 does not.
            if ( now - this.prefs.getLong( this.requestDataKey, 0L ) > minInterval ) {
                this.pulling = true;
                // run executes on the background handler's thread, not the caller's.
                BackgroundThread.handler.post( this );
            }

        }
    }

    @Override
    public void run() {
        // An empty version response counts as newer, so the message list is still fetched.
        String response = DubaConfigStore.httpGet( this.versionCheckUrl, this.timeoutMs, this.maxRetries );
        if ( this.isNewerVersion( response ) && !TextUtils.isEmpty( this.cloudUrl ) ) {
            response = DubaConfigStore.httpGet( this.cloudUrl, this.timeoutMs, this.maxRetries );
            if ( !TextUtils.isEmpty( response ) ) {
                try {
                    JSONObject json = new JSONObject( response );
                    // A missing or non-array "data" makes getJSONArray throw JSONException, so
                    // nothing is saved in that case.
                    if ( json != null && json.getJSONArray( "data" ) != null ) {
                        JsonFileHelper.saveToFile( json, this.cacheFilePath );
                        // Time and version are recorded only after the file is saved. On any
                        // failure the old timestamp stays, so the next pullIfStale retries at
                        // once.
                        this.saveRequestTime();
                        // If the version response was empty, cloudMsgVersion still holds whatever
                        // an earlier check set, possibly null; saveLocalVersion ignores null or
                        // empty.
                        this.saveLocalVersion( this.cloudMsgVersion );
                    }
                } catch ( JSONException e ) {
                    LogUtil.log( this.logTag, "json parse error" );
                }
            }
        }

        // Cleared on every path that returns normally, allowing the next pullIfStale to post
        // again.
        this.pulling = false;
    }

    private void saveRequestTime() {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putLong( this.requestDataKey, System.currentTimeMillis() );
        editor.commit();
    }

    /**
     * Empty response gives true. A missing "cloudMsgEx" gives "" through optString, which fails to
     * parse and gives false. No stored local version gives true. Otherwise the result is true only
     * when the remote time is strictly later.
     */
    private boolean isNewerVersion( String response ) {
        if ( TextUtils.isEmpty( response ) ) {
            return true;
        } else {

            try {
                String version = (new JSONObject( response )).getJSONObject( "data" ).optString( "cloudMsgEx" );
                long versionTime = this.dateFormat.parse( version ).getTime();
                String localVersion = this.prefs.getString( this.localVersionKey, "" );
                if ( TextUtils.isEmpty( localVersion ) ) {
                    this.cloudMsgVersion = version;
                    return true;
                }

                // Equal timestamps fall through to false, so an unchanged remote version skips the
                // download.
                if ( versionTime > this.dateFormat.parse( localVersion ).getTime() ) {
                    this.cloudMsgVersion = version;
                    return true;
                }
            } catch ( JSONException e ) {
                return false;
            } catch ( ParseException e ) {
                return false;
            }

            return false;
        }
    }

    /**
     * Empty or null versions are not written, leaving any earlier stored version in place.
     */
    private void saveLocalVersion( String version ) {
        if ( !TextUtils.isEmpty( version ) ) {
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putString( this.localVersionKey, version );
            editor.commit();
        }

    }

    /**
     * getDir creates the private "rcmd" directory if needed; the file name is fixed, so each save
     * overwrites the previous download.
     */
    public String getCacheFilePath() {
        return this.context.getApplicationContext().getDir( "rcmd", Context.MODE_PRIVATE ).getAbsolutePath() + File.separator
                + this.cloudMsgFileName;
    }

    /**
     * Builds the query string appended to the message URL. The first value is language + "_" +
     * country, which is never empty, so the string always starts with "?phonelanguage=" and every
     * later parameter uses "&".
     */
    private String buildRequestParams() {
        StringBuilder builder = new StringBuilder();
        String value = AppHelper.getLanguage( this.context );
        value = value + "_" + AppHelper.getCountry( this.context );
        String trimmed;
        if ( !TextUtils.isEmpty( value ) ) {
            builder.append( "?phonelanguage=" );
            trimmed = value.replace( " ", "" );
            builder.append( trimmed );
        }

        // cmlanguage, mcc and mnc are appended without removing spaces, unlike most other fields.
        value = LanguageHelper.getLanguage( this.context );
        if ( !TextUtils.isEmpty( value ) ) {
            builder.append( "&cmlanguage=" );
            builder.append( value );
        }

        value = AppHelper.getMcc( this.context );
        if ( !TextUtils.isEmpty( value ) ) {
            builder.append( "&mcc=" );
            builder.append( value );
        }

        value = AppHelper.getMnc( this.context );
        if ( !TextUtils.isEmpty( value ) ) {
            builder.append( "&mnc=" );
            builder.append( value );
        }

        // Concatenating an int never yields an empty string, so apkversion is always present.
        value = "" + AppHelper.getVersionCode( this.context );
        if ( !TextUtils.isEmpty( value ) ) {
            builder.append( "&apkversion=" );
            trimmed = value.replace( " ", "" );
            builder.append( trimmed );
        }

        value = Build.VERSION.RELEASE;
        if ( !TextUtils.isEmpty( value ) ) {
            builder.append( "&sdkversion=" );
            trimmed = value.replace( " ", "" );
            builder.append( trimmed );
        }

        value = android.os.Build.MODEL;
        if ( !TextUtils.isEmpty( value ) ) {
            builder.append( "&device=" );
            trimmed = value.replace( " ", "" );
            builder.append( trimmed );
        }

        // networkstate is always appended, as "wifi" or "normal".
        builder.append( "&networkstate=" );
        if ( EnvHelper.isWifiConnected( this.context ) ) {
            builder.append( "wifi" );
        } else {
            builder.append( "normal" );
        }

        value = EnvHelper.getChannelId();
        if ( !TextUtils.isEmpty( value ) ) {
            builder.append( "&channelid=" );
            trimmed = value.replace( " ", "" );
            builder.append( trimmed );
        }

        value = AppHelper.getPackageName( this.context );
        if ( !TextUtils.isEmpty( value ) ) {
            builder.append( "&pkg=" );
            trimmed = value.replace( " ", "" );
            builder.append( trimmed );
        }

        value = AppHelper.getResolution( this.context );
        // Only null is skipped here, so an empty resolution still adds "&resolution=".
        if ( value != null ) {
            builder.append( "&resolution=" + value );
        }

        value = "" + AppHelper.formatSize( AppHelper.getTotalMemory( this.context ) );
        // minsdk is always the FROYO constant, API level 8, whatever the device runs.
        builder.append( "&mem_size=" + value ).append( "&minsdk=" )
                .append( Integer.toString( Build.VERSION_CODES.FROYO ) );
        long number = AppHelper.getThirdMarket( this.context );
        builder.append( "&trdmarket=" ).append( Long.toString( number ) );
        number = System.currentTimeMillis();
        // The time is captured when the URL is built, not when each request is sent.
        builder.append( "&currenttime=" ).append( Long.toString( number ) );
        return builder.toString();
    }
}
