/*
 * Arms DefendService's scheduled scan and fires it through the timer broadcast, with the battery
 * level set by a sticky broadcast. The scan then runs the app scan against a local cloud-scan
 * server and counts browser history. It is judged done once GlobalPref holds a nonzero last
 * scheduled-task time. Singletons and prefs are reset before each test, and any deferred scan
 * registration is removed after, since both outlive a test's application. The time of a monthly
 * schedule is checked on its own against Robolectric's clock.
 */
package ks.cm.antivirus.defend.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.drarivik.browser.history.BrowserHistoryCounterTest;
import com.drarivik.browser.history.BrowserHistoryProvider;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

import ks.cm.antivirus.common.util.PackageInfoCache;
import ks.cm.antivirus.defend.DefendService;
import ks.cm.antivirus.defend.event.DefendEventRegistration;
import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.neweng.ApkResultStore;
import ks.cm.antivirus.neweng.AppScanTest;
import ks.cm.antivirus.neweng.HighRiskInfo;
import ks.cm.antivirus.neweng.cloud.CloudScanServer;
import ks.cm.antivirus.utils.HashUtils;

/** The scheduled scan as DefendService arms it: alarm, queue, app scan, privacy counting, stored times. */
@RunWith(RobolectricTestRunner.class)
public class ScheduledScanTest {
    /**
     * Action of the PendingIntent the timer alarm fires; used both to find the alarm and to fire
     * it by hand.
     */
    private static final String TIMER = "com.drarivik.scheduledtask.timer";
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<DefendService> service;

    @Before
    public void freshSingletons() {
        // Process-wide singletons outlive the application of an earlier test.
        ReflectionHelpers.setStaticField(ScheduledTaskTimer.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ScheduledScanManager.class, "sInstance", null);
        // 1: daily.
        GlobalPref.getInstance().putInt("scheduled_task_type", 1);
        // Settings also outlive it.
        GlobalPref.getInstance().setLastScheduledTaskTime(0);
        GlobalPref.getInstance().setLastPrivacyScheduleScanTime(0);
    }

    @After
    public void stop() {
        // A scan put off by low battery stays registered for device events; unregistering it keeps
        // it from reacting in later tests.
        DefendEventRegistration deferred = ReflectionHelpers.getField(ScheduledScanManager.getInstance(), "scanTask");
        if (deferred != null) {
            deferred.unregister();
        }
        if (service != null) {
            service.destroy();
        }
        // Turns the schedule back off, since the pref outlives the test.
        GlobalPref.getInstance().putInt("scheduled_task_type", 0);
    }

    private void battery(int level) {
        // Sticky, so the battery level is there for code that reads it later without a receiver.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level));
    }

    /**
     * Returns the first scheduled alarm whose intent has the timer action, or null if none is
     * armed.
     */
    private ScheduledAlarm timerAlarm() {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            if (TIMER.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /** A scheduled scan has stored its time. */
    private static final BooleanSupplier SCANNED = new BooleanSupplier() {
        public boolean getAsBoolean() {
            return GlobalPref.getInstance().getLastScheduledTaskTime() != 0;
        }
    };

    /**
     * Polls up to 600 times at 100 ms (about 60 s), then asserts, so a timeout fails on the final
     * check.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void dailyAlarmScansAppsCountsHistoryAndStoresTimes() throws Exception {
        // The returned provider stands for Chrome and counts the queries made to it.
        BrowserHistoryProvider chrome = BrowserHistoryCounterTest.installBrowsers(app);
        battery(80);
        service = Robolectric.buildService(DefendService.class).create();

        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(timerAlarm().triggerAtTime);
        Calendar expected = Calendar.getInstance();
        // At 8:30 the alarm is expected at 10:00 the same day; from 9:00 on it is expected the
        // next day. Calendar.add carries this over year ends.
        if (expected.get(Calendar.HOUR_OF_DAY) >= 9) {
            expected.add(Calendar.DAY_OF_YEAR, 1);
        }
        assertEquals(expected.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
        // The sum is 0 only if minute and second are both 0.
        assertEquals(0, at.get(Calendar.MINUTE) + at.get(Calendar.SECOND));

        app.sendBroadcast(new Intent(TIMER));
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(SCANNED);
        // Entering the lock waits until onResult has released it, so all stored times are in place
        // for the asserts.
        synchronized (ScheduledScanManager.getInstance()) {
            // onResult, which stores the times, holds this lock until it has stored them all.
        }
        assertTrue(GlobalPref.getInstance().getIntlLastScanDate() != 0);
        assertTrue(GlobalPref.getInstance().isIntlFirstInScanFinish());
        assertTrue(GlobalPref.getInstance().getLastPrivacyScheduleScanTime() != 0);
        // Chrome's history was counted from its first and last _id.
        assertEquals(2, chrome.queries);
        // The alarm is armed again after firing.
        assertNotNull(timerAlarm());

        // The finished scan freed its slot: the next alarm scans again.
        GlobalPref.getInstance().setLastScheduledTaskTime(0);
        app.sendBroadcast(new Intent(TIMER));
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(SCANNED);
    }

    @Test
    @Config(instrumentedPackages = "ks.cm.antivirus.defend.schedule")
    public void monthlyDayLaterThisMonthIsArmedThisMonth() {
        // Instrumented, the package reads Robolectric's clock: set it to 5 January, 12:00.
        Calendar at = Calendar.getInstance();
        // With the clock at 5 January 12:00, day 20 is still ahead, so the next monthly time falls
        // on 20 January.
        at.set(2026, Calendar.JANUARY, 5, 12, 0, 0);
        SystemClock.setCurrentTimeMillis(at.getTimeInMillis());
        at.setTimeInMillis(ScheduleTimeUtil.nextMonthlyTime(20, 10));
        assertEquals(Calendar.JANUARY, at.get(Calendar.MONTH));
        assertEquals(20, at.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void privacyScanCountsUserAppVirusesAndHighRiskEntries() throws Exception {
        // One cloud-scan row per installed APK, keyed by the APK's MD5.
        File table = new File(app.getCacheDir(), "table");
        FileWriter rows = new FileWriter(table);
        for (String pkg : new String[] {"com.example.user", "com.example.home"}) {
            // The home app is a system app: its verdict is not counted.
            File apk = AppScanTest.install(app, pkg, pkg, pkg.endsWith("home") ? ApplicationInfo.FLAG_SYSTEM : 0);
            rows.write(HashUtils.md5File(apk) + "\t2\t3\tTrojan.Test\t1\t\t\n");
        }
        rows.close();
        // Clears PackageInfoCache's caches so the scan sees the two packages just installed.
        ReflectionHelpers.callInstanceMethod(PackageInfoCache.getInstance(), "clearCaches");
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = home.activityInfo.name = "com.example.home";
        // Makes com.example.home the resolver for the home intent.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        CloudScanServer server = new CloudScanServer(table, app.getCacheDir());
        // Points the app scan at the local server's "/scan" path.
        GlobalPref.getInstance().putString("cloud_scan_url", server.start() + "/scan");
        HighRiskInfo risk = new HighRiskInfo();
        risk.name = "com.example.leaky";
        ((ApkResultStore) ApkResultStore.getInstance(app)).highRiskInfos.put("S9", risk);
        battery(80);
        service = Robolectric.buildService(DefendService.class).create();
        try {
            app.sendBroadcast(new Intent(TIMER));
            shadowOf(Looper.getMainLooper()).idle();
            waitFor(SCANNED);
        } finally {
            // Stops the server and removes the entry even if the scan times out.
            server.stop();
            ((ApkResultStore) ApkResultStore.getInstance(app)).highRiskInfos.remove("S9");
        }
        // The counts live in the listener held by the manager's scan worker.
        Object counts = ReflectionHelpers.getField(ReflectionHelpers.getField(ScheduledScanManager.getInstance(), "scanWorker"), "scanListener");
        // Both APKs match a row, but only the user app's verdict counts.
        assertEquals(1, (int) ReflectionHelpers.getField(counts, "virusCount"));
        assertEquals(1, (int) ReflectionHelpers.getField(counts, "securityEventCount"));
    }

    @Test
    public void lowBatteryDefersTheScanUntilScreenOff() throws Exception {
        // At level 20 the timer fires but the scan is put off.
        battery(20);
        service = Robolectric.buildService(DefendService.class).create();
        app.sendBroadcast(new Intent(TIMER));
        shadowOf(Looper.getMainLooper()).idle();
        // Waits until the manager has registered itself for device events, which is how the
        // put-off scan waits.
        waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return DefendEventRegistration.getCallbacks().contains(ScheduledScanManager.getInstance());
            }
        });
        // No scan has stored its time yet.
        assertEquals(0, GlobalPref.getInstance().getLastScheduledTaskTime());

        battery(80);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // With the battery back at 80, screen-off starts the put-off scan; ten seconds of
        // main-looper time are advanced for it to begin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(SCANNED);
    }
}
