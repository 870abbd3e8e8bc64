/*
 * Tests the remote data channel between the app side and the defend service over Android binders.
 * The manager test binds through a shadowed bindService that returns the service manager's binder,
 * then checks the listener events. The other tests wrap that binder in the proxy, so every call is
 * marshalled through a Parcel. For callbacks, a forwarding binder makes the stubs look remote as
 * well. A shared list records every event heard, and the manager singleton is cleared after each
 * test.
 */
package ks.cm.antivirus.remotedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ks.cm.antivirus.defend.DefendDatabase;
import ks.cm.antivirus.defend.DefendService;
import ks.cm.antivirus.scan.appupgradehole.AppDownloadInfoBean;

@RunWith(RobolectricTestRunner.class)
public class RemoteDataTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<String>();

    /**
     * Serves both as callback stub and as manager listener, writing each event into heard as
     * package:enable, with the flag appended when one is given.
     */
    private class Heard extends RemoteDataCallback implements RemoteDataListener {
        public void onPackageChanged(String pkg, boolean enable) {
            heard.add(pkg + ":" + enable);
        }

        public void onPackageChangedWithFlag(String pkg, boolean enable, int flag) {
            heard.add(pkg + ":" + enable + ":" + flag);
        }

        public void onConnected() {
            heard.add("connected");
        }
    }

    /** A binder that only forwards transactions, so that asInterface wraps it in the proxy. */
    private static IBinder fromAnotherProcess(final Binder local) {
        // An anonymous Binder has no attached interface, so asInterface finds no local object and
        // builds its proxy, while onTransact passes each raw transaction on to the real stub.
        return new Binder() {
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
    }

    @After
    public void resetManager() throws Exception {
        // Resets the singleton by reflection so the next test connects afresh instead of reusing
        // an already bound manager.
        Field instance = RemoteDataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void managerBindsAndItsListenersHearPackageChanges() throws Exception {
        Intent bind = new Intent("ks.cm.antivirus_qrcode.remotedata.IRemoteDataBinder.SECURITY")
                .setPackage(app.getPackageName()).putExtra("IsRemoteDataBind", true);
        // The shadow answers a bindService for this intent with the service manager's binder,
        // under the defend service's component name.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, DefendService.class), RemoteDataServiceManager.getInstance().getBinder());
        RemoteDataManager manager = RemoteDataManager.getInstance();
        manager.connect(new Heard());
        // The connection callback is posted to the main looper, so isConnected and the connected
        // event only hold after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isConnected());
        manager.getRemoteDataBinder().addAdwareApp("com.ad");
        // Order matters: the listener hears connected first, then the adware addition reported as
        // com.ad with enable true.
        assertEquals(Arrays.asList("connected", "com.ad:true"), heard);
    }

    @Test
    public void binderCallsCrossTheParcelToTheServiceStores() throws Exception {
        // Wrapping the binder in RemoteDataProxy sends every call below through Parcel marshalling
        // and back.
        RemoteDataBinder remote = new RemoteDataProxy(new RemoteDataServiceManager().getBinder());
        DefendDatabase.getInstance().open(app);
        try {
            // The rule calls need the database open. The expected values show that save and lookup
            // ignore the part after a colon, so com.a:x and com.a name the same package.
            assertTrue(remote.saveRule("com.a:x", "sig", "R"));
            assertEquals("R", remote.getRuleValue("com.a"));
            assertTrue(remote.saveRule("com.a", "sig2", "R2"));
            // Disabling one signature leaves the other enabled, as the next two assertions check.
            assertTrue(remote.disableRule("com.a:y", "sig"));
            assertFalse(remote.isRuleEnabled("com.a", "sig"));
            assertTrue(remote.isRuleEnabled("com.a", "sig2"));
            assertTrue(remote.updatePolicy("com.a", "psig", "P"));
            assertEquals("P", remote.getPolicyRuleValue("com.a:x"));
            // Updating a policy to an empty value leaves it disabled.
            assertTrue(remote.updatePolicy("com.a", "psig", ""));
            assertFalse(remote.isPolicyEnabled("com.a", "psig"));
            // While defend is disabled, rule lookups return an empty string; re-enabling is
            // checked before the finally closes the database.
            remote.setDefendDisabled(true);
            assertEquals("", remote.getRuleValue("com.a"));
            remote.setDefendDisabled(false);
            assertTrue(remote.isDefendEnabled());
        } finally {
            DefendDatabase.getInstance().close();
        }
        // The adware, cloud and download calls run after the database is closed.
        remote.addAdwareApp("com.ad");
        ApkData data = remote.getApkDataList().get(0);
        assertTrue(data.flag && data.adwareReported && "com.ad".equals(data.packageName));
        // An unknown section and item yield the given default.
        assertEquals("def", remote.getCloudValue("no_section", "no_item", "def"));

        AppDownloadInfoBean task = new AppDownloadInfoBean();
        task.packageName = "com.up";
        task.downloadUrl = "http://127.0.0.1/com.up.apk";
        remote.addDownloadTask(task);
        assertEquals("com.up", remote.getDownloadTasks().get(0).packageName);
    }

    @Test
    public void callbacksCrossTheParcelBack() throws Exception {
        RemoteDataBinder remote = new RemoteDataProxy(new RemoteDataServiceManager().getBinder());
        // The callback holder crosses the binder in the other direction, so the service's
        // package-change notice reaches Heard through its own parcel.
        remote.setCallbackHolder(RemoteDataCallback.asInterface(fromAnotherProcess(new Heard())));
        remote.addAdwareApp("com.ad");
        remote.setListener(ListenerStub.asInterface(fromAnotherProcess(new ListenerStub() {
            public void onEvent() {
                heard.add("event");
            }
        })));
        remote.notifyListener();
        // Both events are already recorded when the calls return, in call order, with no looper
        // idling in between.
        assertEquals(Arrays.asList("com.ad:true", "event"), heard);
    }
}
