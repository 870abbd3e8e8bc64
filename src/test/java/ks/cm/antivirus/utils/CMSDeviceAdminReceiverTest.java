/*
 * Drives CMSDeviceAdminReceiver through Robolectric broadcasts. It checks how password events move
 * the failure count held by the PasswordAttemptCounter singleton, and which warning a disable
 * request returns. send addresses the receiver directly and drains the main looper, so each event
 * is handled before the next assertion. failures reads the count through reflection.
 */
package ks.cm.antivirus.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DeviceAdminReceiver;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CMSDeviceAdminReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ComponentName admin = new ComponentName(app, CMSDeviceAdminReceiver.class);

    @Test
    public void passwordEventsCountFailuresAndDisableRequestWarns() throws Exception {
        ResolveInfo ri = new ResolveInfo();
        // DeviceAdminInfo reads the receiver's declared policies from its meta-data, so the
        // receiver info must be fetched with GET_META_DATA; the assertion requires the
        // login-watching policy to be declared.
        ri.activityInfo = app.getPackageManager().getReceiverInfo(admin, PackageManager.GET_META_DATA);
        assertTrue(new DeviceAdminInfo(app, ri).usesPolicy(DeviceAdminInfo.USES_POLICY_WATCH_LOGIN));

        send(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED);
        send(DeviceAdminReceiver.ACTION_PASSWORD_FAILED);
        send(DeviceAdminReceiver.ACTION_PASSWORD_FAILED);
        assertEquals(2, failures());
        // An intent with no action goes straight to onReceive; neither it nor the following
        // success event may change the count, which stays at 2.
        new CMSDeviceAdminReceiver().onReceive(app, new Intent());
        send(DeviceAdminReceiver.ACTION_PASSWORD_SUCCEEDED);
        assertEquals(2, failures());
        send(DeviceAdminReceiver.ACTION_PASSWORD_CHANGED);
        // Only a password change clears the count, taking it from 2 to 0.
        assertEquals(0, failures());

        final CharSequence[] warning = new CharSequence[1];
        // The broadcast is ordered so the admin receiver's result extras reach the final receiver,
        // which reads the warning text for the disable request.
        app.sendOrderedBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED).setComponent(admin),
                null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        warning[0] = getResultExtras(true).getCharSequence(DeviceAdminReceiver.EXTRA_DISABLE_WARNING);
                    }
                }, null, 0, null, null);
        // Both receivers run only when the main looper is idled, so this must come before
        // warning[0] is read.
        shadowOf(Looper.getMainLooper()).idle();
        // String.valueOf turns a missing warning into "null", so the check fails instead of
        // throwing.
        assertEquals("OK", String.valueOf(warning[0]));
    }

    private void send(String action) {
        // The explicit component limits delivery to the admin receiver alone.
        app.sendBroadcast(new Intent(action).setComponent(admin));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int failures() throws Exception {
        Field f = PasswordAttemptCounter.class.getDeclaredField("failureCount");
        f.setAccessible(true);
        return ((AtomicInteger) f.get(PasswordAttemptCounter.getInstance())).get();
    }
}
