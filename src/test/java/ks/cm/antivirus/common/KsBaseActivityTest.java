/*
 * Checks the shared behaviour of the two base activity classes through empty subclasses: the
 * argument bundle passed under BaseAct_argvs, an activity report sent through KInfocClient and
 * limited by the stored ac_report_time, the app_session_stopped flag that tracks whether any
 * screen is still started, and a listener for home-key broadcasts.
 */
package ks.cm.antivirus.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.drarivik.common.kinfoc.KInfocClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ks.cm.antivirus.main.GlobalPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import ks.cm.antivirus.main.BlockEventReceiver;

@RunWith(RobolectricTestRunner.class)
public class KsBaseActivityTest {
    /**
     * Empty subclasses let the tests build each base class as a real activity.
     */
    public static class Screen extends KsBaseActivity {
    }

    public static class FragmentScreen extends KsBaseFragmentActivity {
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final GlobalPref pref = GlobalPref.getInstance();

    /**
     * Counts the matching report lines in the client's recorded list; the test compares counts
     * before and after, so reports left by other tests do not matter.
     */
    private int activityReports() {
        return Collections.frequency(KInfocClient.getInstance(app).reports,
                "cmsecurity_qrcode_activity|server_activity=1&ver=1");
    }

    @Test
    public void screensReportOncePerDayCountTheSessionAndHearTheHomeKey() {
        // A zero stamp makes the first screen send its report.
        pref.putLong("ac_report_time", 0);
        int reports = activityReports();
        Bundle args = new Bundle();
        args.putString("from", "test");
        ActivityController<Screen> screen = Robolectric.buildActivity(Screen.class,
                new Intent(app, Screen.class).putExtra("BaseAct_argvs", args)).setup();
        assertEquals("test", screen.get().getBundle().getString("from"));
        assertEquals(reports + 1, activityReports());
        assertFalse(pref.getBoolean("app_session_stopped", true));

        ActivityController<FragmentScreen> second = Robolectric.buildActivity(FragmentScreen.class).setup();
        // The second screen adds no report, because the first screen's stamp is recent.
        assertEquals(reports + 1, activityReports());
        // A stamp 13 hours old is expected to be old enough for the next screen's create to report
        // again.
        pref.putLong("ac_report_time", System.currentTimeMillis() - 13 * 3600 * 1000L);
        Robolectric.buildActivity(Screen.class).create();
        assertEquals(reports + 2, activityReports());

        final List<String> reasons = new ArrayList<String>();
        screen.get().setBlockEventReceiverListner(new BlockEventReceiver.BlockEventReceiverListner() {
            public void onBlockEvent(String reason) {
                reasons.add(reason);
            }
        });
        // ACTION_CLOSE_SYSTEM_DIALOGS with the reason homekey is what the system sends when the
        // home key is pressed, and the listener should receive the reason string.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[homekey]", reasons.toString());

        screen.stop();
        // One screen is still started, so the session is not stopped yet; stopping the last screen
        // sets the flag.
        assertFalse(pref.getBoolean("app_session_stopped", true));
        second.stop();
        assertTrue(pref.getBoolean("app_session_stopped", false));
    }
}
