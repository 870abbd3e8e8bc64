/*
 * Answers JSON API calls by the API name and version. dispatch creates the shared instance on
 * first use and builds a method key from name and version. It serves only one key, through
 * getVars, which gathers device, install, channel, locale and library-path values into a
 * JSONObject. Any other key gives an error object with code 1, and an exception thrown while
 * answering gives code 2. Either error object echoes the request parameters.
 */
package ks.cm.antivirus.defend;

import android.content.Context;
import android.os.Build;

import com.alterel.security.util.DeviceUtils;
import com.drarivik.common.kinfoc.KInfocClient;

import ks.cm.antivirus.common.ChannelConfig;
import ks.cm.antivirus.common.util.AppStorage;
import ks.cm.antivirus.common.util.DeviceInfo;
import ks.cm.antivirus.common.util.LocaleUtils;
import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.main.MobileDubaApplication;
import ks.cm.antivirus.utils.WatchdogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS API事件处理,分发给每个api的实现方法
 *
 */
public class JsApiHandler {
    /**
     * Created lazily inside dispatch under the class lock; there is no other path that sets it.
     */
    private static JsApiHandler sInstance = null;
    /**
     * The key is "handle" + api + version: api "GetVars" with version 1 gives "handleGetVars1" and
     * reaches getVars, while version 2 gives "handleGetVars2" and error 1.
     */
    static Object dispatch(String api, int version, JSONObject param) {
        // The lock only covers creating the instance; the calls after this block run without it.
        synchronized (JsApiHandler.class) {
            if (null == sInstance) {
                sInstance = new JsApiHandler();
            }
        }
        String method = String.format("handle%s%d", api, version);
        Object ret;
        try {
            if (method.equals("handleGetVars1")) {
                ret = sInstance.getVars(api, version, param);
            } else {
                ret = sInstance.buildErrorResult(api, version, param, 1);
            }
        } catch (Exception e) {
            // getVars handles its own JSONException, so code 2 comes only from other exceptions
            // thrown inside it.
            ret = sInstance.buildErrorResult(api, version, param, 2);
        }
        return ret;
    }

    protected JsApiHandler() {
    }

    /**
     * Error codes used by dispatch are 1 for an unknown method and 2 for a thrown exception. With
     * a null param, Android's JSONObject.put removes the key, so "parameters" is then absent.
     */
    public JSONObject buildErrorResult(String api, int version, JSONObject param, int err) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("error", err);
            obj.put("parameters", param);
        } catch (JSONException e) {
        }
        return obj;
    }

    /**
     * A JSONException ends the filling early and returns the object with only the keys put so far.
     */
    public JSONObject getVars(String api, int version, JSONObject param) {
        JSONObject obj = new JSONObject();
        try {
            Context context = MobileDubaApplication.getInstance();

            obj.put("uuid", DeviceUtils.getPaddedAndroidId(context));
            obj.put("product", "" + KInfocClient.getInstance(context).getProductId());

            obj.put("version", DeviceInfo.getAppVersionCode(context, context.getClass()));
            obj.put("channel", ChannelConfig.getChannelId());
            // Already in seconds, sent as a decimal string, e.g. "1700000000".
            obj.put("first_install_time", String.format("%d",
                WatchdogUtils.getFirstInstallTime(context)));
            // "user" is left out when the serial is null, while a null mcc or lang below is sent
            // as an empty string instead.
            String user = WatchdogUtils.getSerialNumber(context);
            if (user != null) {
                obj.put("user", user);
            }

            // Both paths are absolute strings built from the app's data directory and its files
            // directory.
            obj.put("kinfoc_lib", context.getApplicationInfo().dataDir + "/lib/libkinfoc.so");
            obj.put("kinfoc_fmt", AppStorage.getFilesDirAbsolutePath(context) + "/kfmt.dat");

            String mcc = DeviceUtils.getSimMcc(MobileDubaApplication.getInstance().getApplicationContext());
            if (mcc == null) {
                mcc = "";
            }
            obj.put("mcc", mcc);
            String mnc = "";

            obj.put("mnc", mnc);
            obj.put("osver", Build.VERSION.RELEASE);
            String lang = LocaleUtils.getCurrentLocaleTag();
            if (lang == null) {
                lang = "";
            }
            obj.put("lang", lang);

            // Holds the same ChannelConfig value already put under "channel".
            obj.put("pkg_channel", ChannelConfig.getChannelId());
            obj.put("gp_channel", GlobalPref.getInstance().getGpChannel());
        } catch (JSONException e) {
        }

        return obj;
    }
}
