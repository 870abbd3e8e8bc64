/*
 * Checks the query string that ReportUrlBuilder builds for a cloud config request. The test sets a
 * SIM operator, a connected Wi-Fi network, a chosen language and country, a stored version for the
 * config type and a data version. It then parses the query into a map and compares each parameter
 * with the value it should carry.
 */
package ks.cm.antivirus.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.main.MobileDubaApplication;
import ks.cm.antivirus.update.UpdatePrefs;

@RunWith(RobolectricTestRunner.class)
public class ReportUrlBuilderTest {

    @Test
    public void cloudConfigQueryCarriesDeviceAndAppValues() {
        MobileDubaApplication app = MobileDubaApplication.getInstance();
        // The test expects the operator code "31026" to split into mcc 310, its first three
        // digits, and mnc 26, the rest.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("31026");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        GlobalPref.getInstance().putString("language_selected", "fr");
        GlobalPref.getInstance().putString("country_selected", "CA");
        // The version saved for scan_config comes back as fileversion, and the type itself comes
        // back as cloudcfgtype.
        GlobalPref.getInstance().setCloudCfgVersion("scan_config", "7");
        UpdatePrefs.setVersionData("1.2.3.4");

        String query = ReportUrlBuilder.buildCloudConfigUrl("scan_config");
        assertTrue(query, query.startsWith("?phonelanguage="));
        Map<String, String> p = new HashMap<String, String>();
        // Each pair is split at its first '=' and used as it is, without URL decoding, so the
        // expected values hold no characters that would be encoded.
        for (String kv : query.substring(1).split("&")) {
            p.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
        }
        // The selected language and country are joined with an underscore.
        assertEquals("fr_CA", p.get("cmlanguage"));
        assertEquals("310", p.get("mcc"));
        assertEquals("26", p.get("mnc"));
        assertEquals("1.0.9.5000", p.get("apkversion"));
        assertEquals("1.2.3.4", p.get("dataversion"));
        assertEquals(Build.VERSION.RELEASE, p.get("sdkversion"));
        // The device model appears with its spaces removed.
        assertEquals(Build.MODEL.replace(" ", ""), p.get("device"));
        assertEquals("wifi", p.get("networkstate"));
        assertEquals(app.getPackageName(), p.get("pkg"));
        assertEquals("8", p.get("minsdk"));
        assertEquals("scan_config", p.get("cloudcfgtype"));
        assertEquals("7", p.get("fileversion"));
        // This value is only checked to be positive, since the clock reading changes from run to
        // run.
        assertTrue(Long.parseLong(p.get("currenttime")) > 0);
    }
}
