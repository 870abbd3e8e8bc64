/*
 * Tests the scan history screen against records put in the HistoryManager store before the
 * activity starts. seed clears the store and adds results from text and time pairs at a given
 * safety level, time builds fixed epoch times, and row lays out the list and returns a view inside
 * one row. One test checks newest-first order, date headers and confirmed delete-all from edit
 * mode. The other starts a local reputation server so that tapping a row's check button turns a
 * timed-out link into a Financial record.
 */
package ks.cm.antivirus.qrcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alterel.security_qrcode.R;
import com.drarivik.browser.history.UrlReputationServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Calendar;

import ks.cm.antivirus.qrcode.history.HistoryManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    /**
     * Gives the reputation server a fresh directory that is removed after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static HistoryManager seed(SafetyLevel level, String... textAndTime) {
        HistoryManager history = new HistoryManager(RuntimeEnvironment.getApplication());
        // The store is cleared first so only these records are counted and listed.
        history.clearAll();
        // Arguments come in text and time pairs; an odd count would index past the end of the
        // array on the last text.
        for (int i = 0; i < textAndTime.length; i += 2) {
            history.addHistory(new Result(textAndTime[i], null, null, BarcodeFormat.QR_CODE,
                    Long.parseLong(textAndTime[i + 1])), null, level);
        }
        return history;
    }

    private static String time(int month, int day, int hour) {
        Calendar cal = Calendar.getInstance();
        // clear zeroes every field, so seconds and milliseconds are 0; months are 0-based as in
        // the Calendar constants, and the default time zone is used.
        cal.clear();
        cal.set(2024, month, day, hour, 0);
        return String.valueOf(cal.getTimeInMillis());
    }

    private static View row(HistoryActivity activity, int position, int id) {
        ListView list = (ListView) activity.findViewById(R.id.history_list);
        // The list has no real layout pass, so rows are built before getChildAt can return them.
        shadowOf(list).populateItems();
        return list.getChildAt(position).findViewById(id);
    }

    @Test
    public void recordsShowUnderDateHeadersAndEditModeDeletesAllAfterConfirming() {
        // Listed newest first: third (April 5, 10:00), second (April 5, 9:00), first (March 5);
        // the second shares the third's date, so only rows 0 and 2 show a header.
        HistoryManager history = seed(SafetyLevel.Other, "first note", time(Calendar.MARCH, 5, 10),
                "second note", time(Calendar.APRIL, 5, 9), "third note", time(Calendar.APRIL, 5, 10));
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        assertEquals("third note", ((TextView) row(activity, 0, R.id.custom_title)).getText().toString());
        assertEquals(View.VISIBLE, row(activity, 0, R.id.time_divider).getVisibility());
        assertEquals("2024/04/05", ((TextView) row(activity, 0, R.id.time_stamp)).getText().toString());
        assertEquals(View.GONE, row(activity, 1, R.id.time_divider).getVisibility());
        // same day of the month, one month earlier: a day of its own
        assertEquals(View.VISIBLE, row(activity, 2, R.id.time_divider).getVisibility());

        activity.findViewById(R.id.custom_title_layout_right).performClick();
        activity.findViewById(R.id.select_all_btn).performClick();
        activity.findViewById(R.id.delete_btn).performClick();
        // Delete only opens a confirmation dialog, so nothing has been removed yet.
        assertEquals(3, history.getCount());
        // On this dialog the negative button is the one that confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_negative).performClick();
        assertEquals(0, history.getCount());
        assertEquals(0, ((ListView) activity.findViewById(R.id.history_list)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_history_layout).getVisibility());
    }

    @Test
    public void aTimedOutLinkIsCheckedAgainFromItsRow() throws Exception {
        UrlReputationServer server = QrResultDialogTest.startServer(tmp.getRoot());
        HistoryManager history = seed(SafetyLevel.Timeout, "https://pay.shop.test/cart", "1700000000000");
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        assertEquals(View.VISIBLE, row(activity, 0, R.id.checkBtn).getVisibility());
        row(activity, 0, R.id.checkBtn).performClick();
        // After the click, the stored record is expected to have moved from Timeout to Financial.
        assertEquals(SafetyLevel.Financial, QrResultDialogTest.levelAfterCheck(history, SafetyLevel.Timeout));
        // The server is stopped before the rows are read, because the row is expected to show the
        // stored result by then.
        server.stop();
        assertEquals(activity.getString(R.string.intl_qr_checking_card_result_risk_finance_title),
                ((TextView) row(activity, 0, R.id.custom_title)).getText().toString());
        assertEquals(View.GONE, row(activity, 0, R.id.checkBtn).getVisibility());
    }
}
