/*
 * Drives the feedback form under Robolectric. Each test fills the email and text fields and
 * presses submit. It then reads the report list that the analytics client keeps for the
 * application to see whether a feedback line was added, and checks whether the screen is
 * finishing.
 */
package ks.cm.antivirus.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.alterel.security_qrcode.R;
import com.drarivik.common.kinfoc.KInfocClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ks.cm.antivirus.main.MobileDubaApplication;

@RunWith(RobolectricTestRunner.class)
public class QRCodeFeedbackActivityTest {

    /**
     * Builds and sets up a fresh activity, enters both fields and clicks submit, then hands the
     * activity back so the caller can assert on what the click left behind.
     */
    static QRCodeFeedbackActivity fill(String email, String text) {
        QRCodeFeedbackActivity activity = Robolectric.buildActivity(QRCodeFeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email_text)).setText(email);
        ((EditText) activity.findViewById(R.id.feedback_text)).setText(text);
        activity.findViewById(R.id.submit_btn).performClick();
        return activity;
    }

    @Test
    public void feedbackIsReportedWithTheEmailAndTheScreenCloses() {
        QRCodeFeedbackActivity activity = fill("me@example.org", "scanner works");
        List<String> reports = KInfocClient.getInstance(MobileDubaApplication.getInstance()).reports;
        // The newest report is appended last, so a successful submit must leave its line at the
        // end.
        String last = reports.get(reports.size() - 1);
        assertTrue(last, last.startsWith("cmsecurity_qrcode_feedback|"));
        assertTrue(last, last.contains("&content=scanner works&mail=me@example.org&"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMalformedEmailShowsAnErrorAndNothingIsSent() {
        List<String> reports = KInfocClient.getInstance(MobileDubaApplication.getInstance()).reports;
        // Counting before the submit lets the test prove nothing was appended, whatever earlier
        // tests left in the shared list.
        int before = reports.size();
        QRCodeFeedbackActivity activity = fill("not-an-address", "scanner works");
        assertNotNull(((EditText) activity.findViewById(R.id.email_text)).getError());
        assertEquals(before, reports.size());
        assertFalse(activity.isFinishing());
    }
}
