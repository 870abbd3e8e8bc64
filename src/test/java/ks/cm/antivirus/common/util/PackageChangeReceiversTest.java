/*
 * Checks broadcast receivers that react to package and system events. A package install named as
 * the CTS verifier switches off OpLog file logging. Package removal or a locale change empties
 * PackageInfoCache. The outgoing call receiver must be registered and able to take its broadcast.
 * Each broadcast is followed by idling the main looper, so receivers run before the checks.
 */
package ks.cm.antivirus.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ks.cm.antivirus.antiharass.firewall.OutgoingCallListener;

@RunWith(RobolectricTestRunner.class)
public class PackageChangeReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void ctsPackageInstallTurnsFileLoggingOff() throws Exception {
        // OpLog is reached by class name through reflection, which reads its static INSTANCE and
        // private disabled flag.
        Class<?> opLog = Class.forName("com.alterel.util.OpLog");
        Field instance = opLog.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        Field disabled = opLog.getDeclaredField("disabled");
        disabled.setAccessible(true);

        // An ordinary package install leaves logging on; only the CTS verifier package turns it
        // off.
        packageAdded("com.example.game");
        assertFalse(disabled.getBoolean(instance.get(null)));
        packageAdded("com.android.cts.verifier");
        assertTrue(disabled.getBoolean(instance.get(null)));
    }

    @Test
    public void packageAndLocaleBroadcastsClearThePackageInfoCache() throws Exception {
        PackageInfoCache cache = new PackageInfoCache();
        // The same steps run for each broadcast, with a package name built from the action so the
        // two runs do not collide.
        for (Intent change : new Intent[] {new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.x")),
                new Intent(Intent.ACTION_LOCALE_CHANGED)}) {
            PackageInfo pi = new PackageInfo();
            pi.packageName = "com.x." + change.getAction();
            shadowOf(app.getPackageManager()).installPackage(pi);
            // Listing installed packages fills the cache while the package is still installed.
            assertNotNull(cache.getInstalledPackages(app, 0));
            shadowOf(app.getPackageManager()).deletePackage(pi.packageName);
            // After the package manager drops the package, the cache still returns it, which shows
            // the answer came from the cache.
            assertEquals(pi.packageName, cache.getPackageInfo(pi.packageName, 0).packageName);

            app.sendBroadcast(change);
            shadowOf(Looper.getMainLooper()).idle();
            // Once the broadcast has run, the lookup has no cached entry and throws
            // NameNotFoundException.
            try {
                cache.getPackageInfo(pi.packageName, 0);
                fail();
            } catch (PackageManager.NameNotFoundException expected) {
            }
        }
    }

    @Test
    public void outgoingCallListenerIsRegistered() {
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(
                new Intent(Intent.ACTION_NEW_OUTGOING_CALL), 0);
        // Exactly one receiver is declared for ACTION_NEW_OUTGOING_CALL, and it is
        // OutgoingCallListener.
        assertEquals(1, receivers.size());
        assertEquals(OutgoingCallListener.class.getName(), receivers.get(0).activityInfo.name);
        // Delivering the broadcast runs the listener, and the test passes as long as nothing
        // throws.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends ACTION_PACKAGE_ADDED with a package: URI and runs the main looper so receivers handle
     * it at once.
     */
    private void packageAdded(String pkg) {
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
