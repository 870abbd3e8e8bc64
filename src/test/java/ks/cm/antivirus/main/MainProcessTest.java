/*
 * Starts the default application as the main process and checks what its onCreate set up. This
 * covers the crash handler, multidex and migration preferences, first-run state, ImageLoader and
 * the CmsSdk product id. It then plays the system's part by creating the DefendService the app
 * asked for, so the app can register over a local socket. A second test checks how configuration
 * changes set the locale.
 */
package ks.cm.antivirus.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;

import com.cmsdk.CmsSdk;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Locale;

import ks.cm.antivirus.defend.DefendService;
import ks.cm.antivirus.ipc.ShadowLocalServerSocket;
import ks.cm.antivirus.ipc.ShadowLocalSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * ShadowLocalSocket and its server shadow stand in for Android local sockets, joining the app and
 * the service inside one JVM with pipes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLocalSocket.class, ShadowLocalServerSocket.class})
public class MainProcessTest {
    @Test
    public void mainProcessStartsAndRegistersWithDefendService() {
        MobileDubaApplication app = (MobileDubaApplication) RuntimeEnvironment.getApplication();
        assertTrue(app.isOnCreateDone());
        assertTrue(RuntimeCheck.isMainProcess());
        assertSame(MyCrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        // The first UI launch is recorded as version code 10095000 in the multidex.version
        // preferences.
        assertEquals(10095000L, app.getSharedPreferences("multidex.version", 0).getLong("UIProcFirstLaunch", -1));
        assertEquals("1.0.9.5000", GlobalPref.getInstance().getString("migration_version", ""));
        assertTrue(GlobalPref.getInstance().isFirstRunInitialized());
        assertTrue(ImageLoader.getInstance().isInited());
        assertEquals("205", CmsSdk.getInstance().getProductId());

        // The system's part: create the service the app asked for; its IPC peer answers the app.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DefendService.class.getName(), started.getComponent().getClassName());
        // create() runs only onCreate, which is enough for the service to start listening for the
        // app.
        ServiceController<DefendService> service = Robolectric.buildService(DefendService.class, started).create();
        // The startup's registration may already have reached the new service; this runs it again.
        MobileDubaApplication.startDefendService();
        // "2" is the state the service reports for the app's package once registration has reached
        // it.
        assertEquals("2", service.get().onCall("getPackageState", app.getPackageName()));
        service.destroy();
    }

    @Test
    public void localeFollowsConfigurationUnlessALanguageWasChosen() {
        MobileDubaApplication app = (MobileDubaApplication) RuntimeEnvironment.getApplication();
        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.locale = Locale.FRANCE;
        // With automatic language on, the resources follow the new configuration's locale.
        app.onConfigurationChanged(config);
        assertEquals(Locale.FRANCE, app.GetPhoneLocale());
        assertEquals(Locale.FRANCE, app.getResources().getConfiguration().locale);

        // With automatic language off and de/DE chosen, the resources use Germany. GetPhoneLocale
        // still reports the configuration's Italy.
        GlobalPref.getInstance().putBoolean("is_auto_set_language", false);
        GlobalPref.getInstance().putString("language_selected", "de");
        GlobalPref.getInstance().putString("country_selected", "DE");
        config.locale = Locale.ITALY;
        app.onConfigurationChanged(config);
        assertEquals(Locale.ITALY, app.GetPhoneLocale());
        assertEquals(Locale.GERMANY, app.getResources().getConfiguration().locale);
        GlobalPref.getInstance().putBoolean("is_auto_set_language", true);
    }
}
