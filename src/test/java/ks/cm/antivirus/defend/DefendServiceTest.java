/*
 * Starts DefendService under Robolectric, with LocalSocket and LocalServerSocket shadowed so the
 * IPC client and the service talk inside this JVM. The tests check the quit reports made from
 * start extras, the remote-data binder, the IPC package state, and the order of event callbacks
 * for device broadcasts. They also check that policies are dropped for apps uninstalled outright,
 * and that a destroyed service stops answering IPC calls.
 */
package ks.cm.antivirus.defend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.drarivik.common.kinfoc.KInfocClient;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import ks.cm.antivirus.defend.event.DefendEventCallback;
import ks.cm.antivirus.defend.event.DefendEventRegistration;
import ks.cm.antivirus.ipc.ShadowLocalServerSocket;
import ks.cm.antivirus.ipc.ShadowLocalSocket;
import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.remotedata.RemoteDataBinder;
import ks.cm.antivirus.remotedata.RemoteDataStub;

/** DefendService run by Robolectric in the manifest's application, its IPC peer over shadowed local sockets. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLocalSocket.class, ShadowLocalServerSocket.class})
public class DefendServiceTest {
    // Package name used as the IPC and rule key.
    private static final String CLIENT = "com.example.client";
    private final Application app = RuntimeEnvironment.getApplication();
    // Kept in a field so @After can destroy whichever service a test left running.
    private ServiceController<DefendService> service;

    @After
    public void destroy() {
        if (service != null) {
            // Without this the service would stay alive and keep holding its listening socket name
            // into the next test.
            service.destroy();
        }
    }

    @Test
    public void servesQuitReportBinderAndIpcCalls() throws Exception {
        // Quit extras whose values show up in the two reports checked below: code 14, time 1200,
        // history amount 3.
        Intent quit = new Intent(app, DefendService.class).putExtra("extra_service_report_quit", true)
                .putExtra("extra_service_report_quit_code", (byte) 14)
                .putExtra("extra_service_report_quit_time", 1200)
                .putExtra("extra_service_report_quit_history_amount", 3)
                .putExtra("extra_service_report_quit_ever_opt", true);
        // Arguments are start flags 0 and start id 1.
        service = Robolectric.buildService(DefendService.class, quit).create().startCommand(0, 1);
        List<String> reports = KInfocClient.getInstance(app).reports;
        assertTrue(reports.contains("cmsecurity_qrcode_scan|is_new=2&operation=14&speed=1200&ver=6&frequency_open=0"));
        assertTrue(reports.contains("cmsecurity_qrcode_exit|history_amount=3&scan_status=1&ver=1"));

        // A bind intent carrying the remote-data action and extra returns the service's
        // remote-data binder.
        IBinder binder = service.get().onBind(new Intent("ks.cm.antivirus_qrcode.remotedata.IRemoteDataBinder.SECURITY")
                .setPackage(app.getPackageName()).putExtra("IsRemoteDataBind", true));
        RemoteDataBinder data = RemoteDataStub.asInterface(binder);
        // Same process, so asInterface hands back the binder object itself.
        assertSame(binder, data);
        // A rule saved under the client name plus a ":remote" suffix is read back under the plain
        // name.
        assertTrue(data.saveRule(CLIENT + ":remote", "sig", "R1"));
        assertEquals("R1", data.getRuleValue(CLIENT));

        // Connects over the shadowed local sockets; the state goes from 1 to 2 once the package
        // registers.
        IpcClient ipc = DefendServiceController.getInstance().connectIpc();
        assertEquals(1, ipc.getPackageState(CLIENT));
        ipc.registerPackage(CLIENT);
        assertEquals(2, ipc.getPackageState(CLIENT));
    }

    @Test
    public void deviceEventsReachTheCallbacksAndUninstalledAppsLoseTheirPolicies() throws Exception {
        final List<String> events = new ArrayList<String>();
        // Records every callback's method name through a proxy. equals is answered by identity, so
        // registration lookups can find the recorder.
        DefendEventRegistration recorder = new DefendEventRegistration(false, (DefendEventCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {DefendEventCallback.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("equals")) {
                            return proxy == args[0];
                        }
                        events.add(method.getName());
                        return null;
                    }
                }), null);
        // Registered before the service exists, so onCreate is recorded too.
        recorder.register();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Lets the boot receiver run; it starts the service, and the last started intent is read
        // back as that start.
        shadowOf(Looper.getMainLooper()).idle();
        Intent boot = shadowOf(app).getAllStartedServices().get(shadowOf(app).getAllStartedServices().size() - 1);
        assertEquals(Intent.ACTION_BOOT_COMPLETED, boot.getAction());
        // Creating the service with the boot intent yields onCreate, onBootCompleted and
        // onStartCommand, in that order.
        service = Robolectric.buildService(DefendService.class, boot).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:new.pkg")));
        shadowOf(Looper.getMainLooper()).idle();
        service.get().onLowMemory();
        recorder.unregister();
        assertEquals(Arrays.asList("onCreate", "onBootCompleted", "onStartCommand", "onScreenOn", "onScreenOff",
                "onNetworkChanged", "onPackageChanged", "onLowMemory"), events);
        // The screen-off event also sets this pref.
        assertTrue(GlobalPref.getInstance().getBoolean("is_screen_off_during_browsing", false));

        DefendDatabase db = DefendDatabase.getInstance();
        String own = app.getPackageName();
        // Each package gets a policy and then a removal broadcast; only "replaced.pkg" is flagged
        // as replacing.
        for (String pkg : new String[] {"gone.pkg", "replaced.pkg", own}) {
            assertTrue(db.savePolicy(pkg, pkg + ".sig", "P"));
            Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg));
            app.sendBroadcast(removed.putExtra(Intent.EXTRA_REPLACING, pkg.startsWith("replaced")));
        }
        // Five seconds of main-looper time are advanced so the removal handling has run. Only the
        // outright removal of another app loses its policy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(new HashSet<String>(Arrays.asList("replaced.pkg", own)), db.getPolicyRules().keySet());
    }

    @Test
    public void destroyedServiceNoLongerAnswers() throws Exception {
        service = Robolectric.buildService(DefendService.class).create();
        IpcClient ipc = DefendServiceController.getInstance().connectIpc();
        assertEquals(1, ipc.getPackageState(CLIENT));
        // Cleared after destroying, so @After does not destroy it a second time.
        service.destroy();
        service = null;
        try {
            // With the server gone the call must throw RemoteException.
            ipc.getPackageState(CLIENT);
            fail("no server");
        } catch (RemoteException expected) {
        }
    }
}
