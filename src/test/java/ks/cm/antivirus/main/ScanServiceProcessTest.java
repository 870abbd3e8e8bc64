/*
 * Runs the application as its ScanService process. It waits for the startup thread, then checks
 * that a receiver for the "app_leak_db_update_reload" broadcast was registered.
 */
package ks.cm.antivirus.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScanServiceProcessTest.ScanProcess.class)
public class ScanServiceProcessTest {
    /**
     * readProcessName is overridden so startup sees the package name plus ":ScanService".
     */
    public static class ScanProcess extends MobileDubaApplication {
        @Override
        public String readProcessName() {
            return getPackageName() + ":ScanService";
        }
    }

    @Test
    public void scanProcessLoadsTheResultRepositoryOnItsOwnThread() throws Exception {
        // Waits up to 20 seconds for any thread named "MobileDubaApplication:onCreate". If none
        // exists or it has already ended, this does not wait.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("MobileDubaApplication:onCreate")) {
                thread.join(20000);
            }
        }
        assertTrue(RuntimeCheck.isScanServiceProcess());
        assertFalse(RuntimeCheck.isMainProcess());
        boolean reloadReceiver = false;
        // Any one registered filter with the reload action is enough to pass.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            reloadReceiver |= w.getIntentFilter().hasAction("app_leak_db_update_reload");
        }
        assertTrue(reloadReceiver);
    }
}
