/*
 * Checks that RuntimeCheck.init sets process identity checks from the process name suffix.
 */
package ks.cm.antivirus.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A plain Application replaces the app's own class, so no startup code calls init before the test
 * does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RuntimeCheckTest {

    @Test
    public void processNameSetsTheMatchingIdentity() {
        RuntimeCheck.init("com.alterel.security_qrcode:ScanService");
        assertTrue(RuntimeCheck.isScanServiceProcess());
        assertFalse(RuntimeCheck.isMarketProcess());

        // After the ":worker" init, both the worker and scan-service checks report true.
        RuntimeCheck.init("com.alterel.security_qrcode:worker");
        assertTrue(RuntimeCheck.isWorkerProcess());
        assertTrue(RuntimeCheck.isScanServiceProcess());

        RuntimeCheck.init("com.alterel.security_qrcode");
        assertTrue(RuntimeCheck.isMainProcess());
        assertFalse(RuntimeCheck.isCrashReportProcess());
    }
}
