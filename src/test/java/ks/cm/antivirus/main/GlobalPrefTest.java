/*
 * Checks GlobalPref in a process that is not the local config process. Values put there are read
 * back and also appear as rows of DubaConfigProvider. saveVersionCode classifies the stored
 * version against the running one and calls the listener. updateUnhandledAppFlag edits the
 * "pkg||flags&&" list.
 */
package ks.cm.antivirus.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import ks.cm.antivirus.provider.DubaConfigProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlobalPrefTest {

    @Test
    public void settingsOfAnAppProcessLiveInTheConfigProvider() {
        Application app = RuntimeEnvironment.getApplication();
        // The default application is not the local config process, so the puts below go through
        // the provider, not a local store.
        assertFalse(RuntimeCheck.isLocalConfigProcess());
        GlobalPref.getInstance().putLong("probe_time", 42L);
        GlobalPref.getInstance().putBoolean("probe_on", true);
        assertEquals(42L, GlobalPref.getInstance().getLong("probe_time", 0));
        assertEquals(true, GlobalPref.getInstance().getBoolean("probe_on", false));

        // Each provider row has the key in column 0 and the value as text in column 1, so 42L
        // reads as "42" and true as "true".
        Cursor cursor = app.getContentResolver().query(DubaConfigProvider.URI_CONFIG, null, null, null, null);
        List<String> rows = new ArrayList<String>();
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(0) + "=" + cursor.getString(1));
        }
        cursor.close();
        assertEquals(true, rows.contains("probe_time=42"));
        assertEquals(true, rows.contains("probe_on=true"));
    }

    @Test
    public void versionChangesAreDetectedAndReported() {
        final List<String> calls = new ArrayList<String>();
        GlobalPref pref = GlobalPref.getInstance();
        pref.setOnVersionChangedListener(new GlobalPref.OnVersionChangedListener() {
            public void onNewInstall(int newVersion) {
                calls.add("install " + newVersion);
            }

            public void onUpgrade(int oldVersion, int newVersion) {
                calls.add("upgrade " + oldVersion + " " + newVersion);
            }
        });
        // Each pair is a stored version code and the expected install status against the running
        // 10095000. -1 (none stored) gives 0 and onNewInstall(10095000). An equal code gives 3.
        // The older 10090000 gives 1 and onUpgrade(10090000, 10095000). The newer 10100000 gives 2
        // with no callback.
        int[][] storedThenStatus = { { -1, 0 }, { 10095000, 3 }, { 10090000, 1 }, { 10100000, 2 } };
        for (int[] c : storedThenStatus) {
            pref.putInt("version_code", c[0]);
            pref.saveVersionCode(RuntimeEnvironment.getApplication());
            assertEquals(c[1], pref.getInt("install_status_code", -1));
            assertEquals(10095000, pref.getVersionCode());
        }
        // Drops the listener so the shared GlobalPref keeps no reference to this test's list.
        pref.setOnVersionChangedListener(null);
        // The last round left the newer stored code, 10100000, as app_pre_version.
        assertEquals(10100000, pref.getInt("app_pre_version", 0));
        assertEquals("[install 10095000, upgrade 10090000 10095000]", calls.toString());
    }

    @Test
    public void unhandledAppFlagsAreAddedRemovedAndCleared() {
        GlobalPref pref = GlobalPref.getInstance();
        pref.putString("unhandled_app_list", "");
        pref.updateUnhandledAppFlag("a.b", 1 | 8, 1);
        pref.updateUnhandledAppFlag("c.d", 4, 1);
        pref.updateUnhandledAppFlag("a.b", 8, 2);
        pref.updateUnhandledAppFlag("c.d", 2, 1);
        // Traced: a.b gets 1|8 = 9; c.d gets 4; mode 2 with 8 clears that bit from a.b, leaving 1;
        // mode 1 adds 2 to c.d, making 6.
        assertEquals("a.b||1&&c.d||6&&", pref.getString("unhandled_app_list", ""));
        // Passing flag 0 removes the package's entry altogether, leaving only c.d.
        pref.updateUnhandledAppFlag("a.b", 0, 1);
        assertEquals("c.d||6&&", pref.getString("unhandled_app_list", ""));
    }
}
