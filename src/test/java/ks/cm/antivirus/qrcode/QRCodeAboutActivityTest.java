/*
 * Checks the about screen under Robolectric: after a full activity setup it expects the exact
 * version label, and expects a click on the feedback button to start the feedback activity.
 */
package ks.cm.antivirus.qrcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.alterel.security_qrcode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QRCodeAboutActivityTest {

    @Test
    public void showsTheVersionAndOpensFeedback() {
        QRCodeAboutActivity activity = Robolectric.buildActivity(QRCodeAboutActivity.class).setup().get();
        assertEquals("Version 1.0.9.5000",
                ((TextView) activity.findViewById(R.id.version_info)).getText().toString());
        activity.findViewById(R.id.feedback_btn).performClick();
        // getNextStartedActivity returns the intent recorded by the click above, so this reads the
        // start that performClick caused.
        assertEquals(QRCodeFeedbackActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
