/*
 * Calls JsApiHandler.dispatch with the "GetVars" name and checks the device and app values it
 * returns. A second call with a different number argument must return an error object.
 */
package ks.cm.antivirus.defend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;

import com.alterel.security.util.DeviceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsApiHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void getVarsReturnsDeviceAndAppValues() throws Exception {
        // The install time is set in milliseconds; GetVars reports it in whole seconds, so
        // 1700000000123 becomes "1700000000".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .firstInstallTime = 1700000000123L;
        JSONObject vars = (JSONObject) JsApiHandler.dispatch("GetVars", 1, new JSONObject());

        assertEquals("1700000000", vars.getString("first_install_time"));
        assertEquals(DeviceUtils.getPaddedAndroidId(app), vars.getString("uuid"));
        assertEquals(Build.VERSION.RELEASE, vars.getString("osver"));
        assertEquals(app.getApplicationInfo().dataDir + "/lib/libkinfoc.so", vars.getString("kinfoc_lib"));
        // Robolectric reports no network operator here, so the value is an empty string.
        assertEquals("", vars.getString("mnc"));

        JSONObject param = new JSONObject().put("k", "v");
        // With 2 instead of 1 the handler returns error 1, and the error holds the very parameter
        // object passed in.
        JSONObject error = (JSONObject) JsApiHandler.dispatch("GetVars", 2, param);
        assertEquals(1, error.getInt("error"));
        assertSame(param, error.get("parameters"));
    }
}
