/*
 * Exercises the scan-result dialog end to end. Each test turns a text into a zxing Result,
 * classifies it, records it in a cleared history at level Other and shows the dialog. URL checks
 * go to a local reputation server that each test starts from a tab-separated host table; its
 * address is stored in the shared preferences before any scan. A background worker writes the
 * checked level into the history item and the dialog updates through the main looper, so the URL
 * tests poll the history and then idle the looper before reading the dialog.
 */
package ks.cm.antivirus.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alterel.security_qrcode.R;
import com.drarivik.common.kinfoc.KInfocClient;
import com.drarivik.browser.history.UrlAuthClient;
import com.drarivik.browser.history.UrlReputationServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.qrcode.history.HistoryManager;
import ks.cm.antivirus.qrcode.result.DecodeResult;
import ks.cm.antivirus.qrcode.result.ResultItemFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class QrResultDialogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private UrlReputationServer server;
    private Activity activity;
    private HistoryManager history;

    /** Starts the URL-reputation stand-in on a host table and points the app at it. */
    static UrlReputationServer startServer(File dir) throws Exception {
        File table = new File(dir, "hosts.tsv");
        FileWriter w = new FileWriter(table);
        w.write("phish.test\t103\t1\nshop.test\t108\t0\nsafe.test\t101\t0\n");
        w.close();
        UrlReputationServer server = new UrlReputationServer(table);
        // start returns the server's base address, stored under the client's preference key so
        // that the checks made during the test query this server.
        GlobalPref.getInstance().putString(UrlAuthClient.PREF_URL, server.start());
        return server;
    }

    /** Waits for the check's worker to store a level other than start, then lets the second pass. */
    static SafetyLevel levelAfterCheck(HistoryManager history, SafetyLevel start) throws Exception {
        // Polls up to 250 times at 20 ms, about five seconds, while the first history item (the
        // only one after clearAll) still has the start level; if the loop runs out, the final read
        // returns whatever level is stored.
        for (int i = 0; i < 250 && history.getItems().get(0).getSafetyLevel() == start; i++) {
            Thread.sleep(20);
        }
        // The worker's result reaches the dialog through the main looper, which the test thread
        // must drive, so idling it for up to a second applies the pending UI update before the
        // level and texts are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return history.getItems().get(0).getSafetyLevel();
    }

    @Before
    public void setUp() throws Exception {
        server = startServer(tmp.getRoot());
        // Every test starts with asking before opening links switched on; the safe-link test turns
        // it off itself.
        GlobalPref.getInstance().setAskBeforeOpenLink(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        history = new HistoryManager(activity);
        history.clearAll();
    }

    @After
    public void tearDown() {
        // Stopping in tearDown frees the server even when a test fails; the timeout test has
        // already stopped it once.
        server.stop();
    }

    private void scan(String text) {
        Result raw = new Result(text, null, null, BarcodeFormat.QR_CODE);
        DecodeResult result = ResultItemFactory.create(activity, raw);
        history.addHistory(raw, result, SafetyLevel.Other);
        // The dialog is shown for the freshly classified result, and the history item added just
        // before is the one the URL check updates.
        new QrResultDialog((byte) 1, activity, history, null).showResult(result);
    }

    private static String text(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void phoneResultShowsTheNumberAndItsButtonDials() {
        scan("tel:+4930123456");
        assertEquals("+4930123456", text(R.id.custom_title));
        assertEquals("Call", text(R.id.dialog_btn_positive));
        assertEquals("Back", text(R.id.dialog_btn_negative));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_btn_positive).performClick();
        // Dismissal and the dial start are checked only after the looper has run whatever the
        // click posted.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+4930123456", dial.getDataString());
    }

    @Test
    public void phishingUrlIsCheckedOnlineAndShownAsDangerous() throws Exception {
        scan("http://www.phish.test/login");
        assertEquals(SafetyLevel.Danger, levelAfterCheck(history, SafetyLevel.Other));
        assertEquals(activity.getString(R.string.intl_qr_checking_card_result_risk_bad_title), text(R.id.custom_title));
        assertEquals("Open anyway", text(R.id.dialog_btn_positive));
        // The report after the answered check carries scan type 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_negative).performClick();
        // Pressing back closes the dialog and files a result report; the expected prefix pins the
        // fields of that report.
        List<String> reports = KInfocClient.getInstance(activity).reports;
        String last = reports.get(reports.size() - 1);
        assertTrue(last, last.startsWith("cmsecurity_qrcode_result|content=2&is_success=1&operation=4&"));
    }

    @Test
    public void withAskingOffASafeLinkOpensAtOnce() throws Exception {
        GlobalPref.getInstance().setAskBeforeOpenLink(false);
        scan("https://safe.test/news");
        assertEquals(SafetyLevel.Safe, levelAfterCheck(history, SafetyLevel.Other));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://safe.test/news", view.getDataString());
        // A null latest dialog shows that no dialog was shown in this test, because the link
        // opened directly.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aFailedCheckEndsInTheTimedOutState() throws Exception {
        // With the server stopped before the scan, the check gets no answer and must fail.
        server.stop();
        scan("http://www.unreachable.test/");
        // the worker's failed answer comes before the second is up
        Thread.sleep(1000);
        // Idling one second of looper time runs the messages due within that second, which must
        // leave the item and the dialog in the Timeout state.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(SafetyLevel.Timeout, history.getItems().get(0).getSafetyLevel());
        assertEquals(activity.getString(R.string.intl_qr_checking_card_timeout_title), text(R.id.custom_title));
    }
}
