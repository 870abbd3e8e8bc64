/*
 * Drives the app scanner end to end under Robolectric. Tests install fake packages whose apk files
 * are short text files. Most start a CloudScanServer that answers from a table of md5 rows and
 * serves files from the cache directory. They then run ApkScanFacade, ScanController,
 * ApkResultStore, ApkResultManager or the query helpers and check results, saved records and
 * preferences. Before each test the singletons are nulled by reflection so they are rebuilt on the
 * current Context; after it, any server is stopped. Scans run on other threads, so tests wait on
 * latches, poll the scan database or join named threads.
 */
package ks.cm.antivirus.neweng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Parcel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.jaldano.sdk.AvlDatabaseLoader;
import com.sun.net.httpserver.HttpExchange;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ks.cm.antivirus.common.util.PackageInfoCache;
import ks.cm.antivirus.defend.DefendDatabase;
import ks.cm.antivirus.defend.DefendService;
import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.neweng.callback.ApkResultCallback;
import ks.cm.antivirus.neweng.callback.LoadExtCallBackStub;
import ks.cm.antivirus.provider.ConfigProviderHelper;
import ks.cm.antivirus.neweng.cloud.CloudScanServer;
import ks.cm.antivirus.neweng.scandb.ScanDbManager;
import ks.cm.antivirus.neweng.scandb.ScanRecord;
import ks.cm.antivirus.remotedata.RemoteDataManager;
import ks.cm.antivirus.update.UpdateManager;
import ks.cm.antivirus.utils.HashUtils;
import ks.cm.antivirus.utils.LazySingleton;

@RunWith(RobolectricTestRunner.class)
public class AppScanTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by startCloud or a test; stopServer stops it after each test.
     */
    private CloudScanServer server;

    /** The singletons keep the first test's Context and files; each test starts them afresh. */
    @Before
    public void resetSingletons() throws Exception {
        clear(null, ScanDbManager.class, "instance");
        clear(null, AvlDatabaseLoader.class, "instance");
        clear(null, UpdateManager.class, "sInstance");
        clear(null, ApkResultManager.class, "instance");
        clear(null, RemoteDataManager.class, "instance");
        clear(null, ConfigProviderHelper.class, "sInstance");
        // These two keep their instance inside a static LazySingleton holder, so the holder's
        // instance field is cleared instead of a field on the class.
        for (Class<?> c : new Class<?>[] {ApkResultStore.class, PackageInfoCache.class}) {
            Field holder = c.getDeclaredField("instanceHolder");
            holder.setAccessible(true);
            clear(holder.get(null), LazySingleton.class, "instance");
        }
    }

    /**
     * Nulls a declared field by reflection; owner is null for a static field, or the object
     * holding an instance field.
     */
    private static void clear(Object owner, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, null);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private File install(String pkg, String content) throws Exception {
        return install(app, pkg, content, 0);
    }

    /** Installs pkg with the given application flags and an apk file holding content; returns the file. */
    public static File install(Application app, String pkg, String content, int flags) throws Exception {
        // The apk goes in the cache dir as "<pkg>.apk", for example com.example.clean.apk, so its
        // md5 depends only on content.
        File apk = new File(app.getCacheDir(), pkg + ".apk");
        write(apk, content.getBytes("UTF-8"));
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.flags = flags;
        // Both source paths point at the written file, so a scan that reads either one hashes the
        // same content.
        pi.applicationInfo.publicSourceDir = apk.getPath();
        pi.applicationInfo.sourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(pi);
        return apk;
    }

    /**
     * Polls the scan database up to 100 times, 20 ms apart (about 2 seconds), since the record may
     * be saved after the scan call returns; gives null if it never appears.
     */
    private static ScanRecord awaitRecord(String pkg) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ScanRecord r = ScanDbManager.getInstance(RuntimeEnvironment.getApplication()).queryByPackage(pkg);
            if (r != null) {
                return r;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static void write(File f, byte[] data) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
    }

    /**
     * Writes the table rows, starts a server answering from them and serving the cache dir, and
     * sets cloud_scan_url to base + "/scan"; returns base for other URLs.
     */
    private String startCloud(String tableRows) throws Exception {
        File table = new File(app.getCacheDir(), "table");
        write(table, tableRows.getBytes("UTF-8"));
        server = new CloudScanServer(table, app.getCacheDir());
        String base = server.start();
        GlobalPref.getInstance().putString("cloud_scan_url", base + "/scan");
        return base;
    }

    /** Records every event of one scan mode and opens the latch when the scan has ended. */
    static class Events implements ScanListener {
        /**
         * Keyed by package, so a later result for the same package replaces the earlier one.
         */
        final Map<String, ApkResultImpl> results = new ConcurrentHashMap<String, ApkResultImpl>();
        /**
         * Opened in onCancelled; onFinished only sets finished, which one test checks apart from
         * the latch.
         */
        final CountDownLatch ended = new CountDownLatch(1);
        public void onProgress(int max) {}
        public void onPackageStarted(String pkgName) {}
        public void onResult(ApkResultImpl result) { results.put(result.packageName, result); }
        /**
         * Volatile because the scan thread sets it and the test thread reads it.
         */
        volatile boolean finished;
        public void onFinished() { finished = true; }
        public void onCancelled() { ended.countDown(); }
    }

    @Test(timeout = 60000)
    public void scanApkTakesTheCloudVerdictAndSavesTheRecord() throws Exception {
        File apk = install("com.example.cloudhit", "cloud sample");
        String md5 = HashUtils.md5File(apk);
        // The one row is keyed by this apk's md5 and names Trojan.Cloud, which the checks below
        // expect as the virus name.
        startCloud(md5 + "\t2\t3\tTrojan.Cloud\t1\t\t\n");

        ApkResultImpl r = (ApkResultImpl) ApkScanFacade.getInstance().scanApk("com.example.cloudhit", app);

        assertNotNull(r);
        assertEquals(md5, r.getDigest());
        assertEquals(apk.getPath(), r.getPath());
        assertTrue(r.scanned);
        // The cloud verdict was already taken during the scan, so no further cloud request is
        // flagged.
        assertFalse(r.cloudRequested);
        assertEquals("Trojan.Cloud", r.getVirusData().getVirusName());
        // A package that is not installed gives no result.
        assertNull(ApkScanFacade.getInstance().scanApk("com.example.none", app));
        ScanRecord rec = awaitRecord("com.example.cloudhit");
        assertNotNull(rec);
        assertEquals(md5, rec.signMd5);

        Parcel p = Parcel.obtain();
        r.writeToParcel(p, 0);
        // Rewinds the parcel so createFromParcel reads from the start of what was written.
        p.setDataPosition(0);
        ApkResultImpl back = (ApkResultImpl) IApkResult.CREATOR.createFromParcel(p);
        assertEquals(md5, back.digest);
        assertEquals("Trojan.Cloud", back.getVirusData().getVirusName());
        p.recycle();
    }

    @Test(timeout = 60000)
    public void allAppsScanFallsBackToLocalEngineThenCloudRequeryUpdatesIt() throws Exception {
        File md5Hit = install("com.example.md5hit", "first sample");
        install("com.example.hexhit", "xx EVIL yy");
        install("com.example.clean", "nothing here");
        ByteArrayOutputStream db = new ByteArrayOutputStream();
        // The database file is four leading bytes followed by a zip. Its avl/sigs entry holds an
        // md5: rule for the md5hit apk and a hex: rule.
        db.write(new byte[] {0, 0, 0, 1});
        ZipOutputStream zip = new ZipOutputStream(db);
        zip.putNextEntry(new ZipEntry("avl/"));
        zip.putNextEntry(new ZipEntry("avl/sigs"));
        zip.write(("md5:" + HashUtils.md5File(md5Hit) + "\tTrojan.Md5\nhex:4556494c\tTrojan.Hex\n").getBytes("UTF-8"));
        zip.close();
        write(new File(app.getFilesDir(), "antiyavl.db"), db.toByteArray());

        ScanController all = new ScanController(app);
        Events ui = new Events();
        // 0x800 is the flags value every all-apps scan in this class uses; 0x400 below is the
        // requery and 0x200 the single-apk scan.
        all.setFlags(0x800);
        all.setUiListener(ui);
        all.startScan();
        assertTrue(ui.ended.await(30, TimeUnit.SECONDS));
        assertEquals(2, ui.results.get("com.example.clean").getVirusData().getLevel());
        // The app's own package is left out of the results.
        assertFalse(ui.results.containsKey(app.getPackageName()));
        assertEquals("Trojan.Md5", awaitRecord("com.example.md5hit").virusName);

        // An app uninstalled since its scan gets no reply; the others must still be handed on.
        shadowOf(app.getPackageManager()).deletePackage("com.example.hexhit");
        // The new table now names md5hit Trojan.Cloud, so the requery has a verdict to replace the
        // local Trojan.Md5 with.
        startCloud(HashUtils.md5File(md5Hit) + "\t2\t3\tTrojan.Cloud\t1\t\t\n");
        ScanController requery = new ScanController(app);
        Events bg = new Events();
        requery.setFlags(0x400);
        // The requery reports to backgroundListener rather than a UI listener.
        requery.backgroundListener = bg;
        requery.startScan();
        assertTrue(bg.ended.await(30, TimeUnit.SECONDS));
        // hexhit was deleted, so only md5hit and clean are handed on.
        assertEquals(new HashSet<String>(Arrays.asList("com.example.md5hit", "com.example.clean")), bg.results.keySet());
        assertEquals("Trojan.Cloud", bg.results.get("com.example.md5hit").getVirusData().getVirusName());
        // The requery also replaced the verdict cached in ApkResultStore.
        assertEquals("Trojan.Cloud", ApkResultStore.getInstance(app).getCachedResult("com.example.md5hit").getVirusData().getVirusName());
    }

    @Test(timeout = 60000)
    public void allAppsScanHandsOnTheAppTheCloudAnswered() throws Exception {
        install("com.example.a.gone", "gone sample");
        File infected = install("com.example.b.infected", "infected sample");
        startCloud(HashUtils.md5File(infected) + "\t2\t3\tTrojan.Cloud\t1\t\t\n");
        ScanController all = new ScanController(app);
        Events ui = new Events() {
            public void onPackageStarted(String pkgName) {
                // The first app is uninstalled after its scan, before the cloud answers.
                if (pkgName.equals("com.example.b.infected")) {
                    shadowOf(app.getPackageManager()).deletePackage("com.example.a.gone");
                }
            }
        };
        all.setFlags(0x800);
        all.setUiListener(ui);
        all.startScan();
        assertTrue(ui.ended.await(30, TimeUnit.SECONDS));
        // The removed app is left out, while the app the cloud answered still comes through.
        assertEquals(Collections.singleton("com.example.b.infected"), ui.results.keySet());
        assertEquals("Trojan.Cloud", ui.results.get("com.example.b.infected").getVirusData().getVirusName());
    }

    @Test(timeout = 60000)
    public void allAppsScanSendsEachAppToTheCloudOnce() throws Exception {
        final AtomicInteger batches = new AtomicInteger();
        // handle is overridden to count each request before the real handler answers it; a null
        // table is passed.
        server = new CloudScanServer(null, app.getCacheDir()) {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                batches.incrementAndGet();
                super.handle(ex);
            }
        };
        GlobalPref.getInstance().putString("cloud_scan_url", server.start() + "/scan");
        for (int i = 0; i < 21; i++) {
            install("com.example.app" + i, "app " + i);
        }
        final List<String> started = new ArrayList<String>();
        ScanController all = new ScanController(app);
        Events ui = new Events() {
            public void onPackageStarted(String pkgName) {
                // Nineteen apps are uninstalled before the first batch of twenty: no reply comes for them.
                if (pkgName.startsWith("com.example.") && started.add(pkgName) && started.size() == 20) {
                    for (String gone : started.subList(0, 19)) {
                        shadowOf(app.getPackageManager()).deletePackage(gone);
                    }
                }
            }
        };
        all.setFlags(0x800);
        all.setUiListener(ui);
        all.startScan();
        assertTrue(ui.ended.await(30, TimeUnit.SECONDS));
        // Two results and two batches: the twentieth and twenty-first apps answer, and the
        // nineteen removed apps are not sent a second time.
        assertEquals(2, ui.results.size());
        assertEquals(2, batches.get());
    }

    @Test(timeout = 60000)
    public void singleApkScanWithoutAPackageNameEndsWithNoResult() throws Exception {
        ApkDataEnricher enricher = new ApkDataEnricher(ApkScanFacade.getInstance());
        ScanController none = new ScanController(app);
        none.setFlags(0x200);
        none.setCallback(enricher);
        none.startScan();
        // With no package name, a result reaching the enricher leaves its result null.
        enricher.onResult(null, 0, 0);
        assertNull(enricher.result);
    }

    @Test(timeout = 60000)
    public void fourCloudRiskHitsEndTheAllAppsScanAndStartTheRescan() throws Exception {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            // Each of the four risk apps gets a row naming Risk keyed by its md5.
            rows.append(HashUtils.md5File(install("com.example.risk" + i, "risk " + i))).append("\t2\t3\tRisk\t1\t\t\n");
        }
        startCloud(rows.toString());
        ScanController all = new ScanController(app);
        Events ui = new Events();
        all.setFlags(0x800);
        all.setUiListener(ui);
        all.startScan();
        assertTrue(ui.ended.await(30, TimeUnit.SECONDS));
        // Waits up to 10 seconds for each thread named ApkScanExamThread so the checks below see
        // its work done.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("ApkScanExamThread")) {
                t.join(10000);
            }
        }
        assertTrue(ui.finished);
        assertEquals(4, ui.results.size());
        // After the risk hits and the rescan, this preference reads false.
        assertFalse(GlobalPref.getInstance().isIntlInspireSwitchNonSdcard());
    }

    @Test(timeout = 60000)
    public void repositoryReloadsStoredRecordsAndHighRiskInfoOnBroadcast() throws Exception {
        File apk = install("com.example.kept", "kept sample");
        ApkResultImpl stored = new ApkResultImpl();
        stored.packageName = "com.example.kept";
        stored.digest = HashUtils.md5File(apk);
        stored.cloudVirusName = "1";
        stored.fileModifiedTime = apk.lastModified();
        // The same object is saved first as kept, then under gone. gone is never installed, so the
        // store drops it on load.
        stored.persist();
        stored.packageName = "com.example.gone";
        stored.persist();
        awaitRecord("com.example.gone");
        // Each entry is "pkg-id" separated by ';'. The entry for the app's own package and the
        // undashed "broken" entry add no high-risk info below.
        GlobalPref.getInstance().putString("app_leak_all_pkgs",
                "com.example.kept-S1;" + app.getPackageName() + "-S2;broken");

        ApkResultStore repo = (ApkResultStore) ApkResultStore.getInstance(app);
        ApkResultImpl kept = repo.getCachedResult("com.example.kept");
        assertEquals("1", kept.cloudVirusName);
        assertEquals(apk.lastModified(), kept.fileModifiedTime);
        assertEquals(apk.getPath(), kept.path);
        assertNull(repo.getCachedResult("com.example.gone"));
        // No exploit database exists yet, so no high-risk info is loaded.
        assertTrue(repo.highRiskInfos.isEmpty());

        SQLiteDatabase exploit = SQLiteDatabase.openOrCreateDatabase(UpdateManager.getInstance().getPath("exploit.db"), null);
        exploit.execSQL("CREATE TABLE exploit (app_ver_major, app_ver_minor, sys_ver_major, sys_ver_minor, digest, sign,"
                + " level, extra, srsid)");
        for (String id : new String[] {"S1", "S2"}) {
            // Two rows with ids S1 and S2; only S1 belongs to an installed package other than the
            // app.
            exploit.execSQL("INSERT INTO exploit VALUES (1, 2, 5, 0, 'd', 's', 4, 'x', ?)", new Object[] {id});
        }
        exploit.close();
        app.sendBroadcast(new Intent("app_leak_db_update_reload"));
        // Idling the main looper delivers the broadcast so the store reloads before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, repo.highRiskInfos.size());
        assertEquals("com.example.kept", repo.highRiskInfos.get("S1").getName());
    }

    @Test(timeout = 60000)
    public void adwareReportAndDetailQueryReachTheRemoteDataService() throws Exception {
        DefendService service = Robolectric.buildService(DefendService.class).create().get();
        Intent bind = new Intent("ks.cm.antivirus_qrcode.remotedata.IRemoteDataBinder.SECURITY").setPackage(app.getPackageName());
        // Maps the binding intent to the service's binder, so binding inside the app reaches this
        // DefendService.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, DefendService.class), service.onBind(bind));
        // This first call's result is ignored; after the main looper idles, the manager reports a
        // connection.
        RemoteDataManager.getInstance().isConnected();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RemoteDataManager.getInstance().isConnected());

        File apk = install("com.example.adware", "adware sample");
        String md5 = HashUtils.md5File(apk);
        ApkResultImpl r = new ApkResultImpl();
        r.packageName = "com.example.adware";
        r.digest = md5;
        r.privacyData = new DataImpl.PriDataImpl();
        r.privacyData.rule.packageName = r.packageName;
        r.privacyData.rule.locationFlag = 1;
        ApkResultStore.getInstance(app).putResult(r.packageName, r);
        // Lists the package with flags 8|4 = 12, so the check at the end shows that reporting
        // removed it.
        GlobalPref.getInstance().updateUnhandledAppFlag(r.packageName, 8 | 4, 1);
        ApkResultManager.getInstance(app).reportAdware(r);
        assertTrue(r.adwareData.reported);
        assertTrue(RemoteDataManager.getInstance().getRemoteDataBinder().getApkData(r.packageName).adwareReported);
        // The service's database now holds the encoded privacy rule under the package and its md5.
        assertEquals(r.privacyData.getPrivacyRecord().encode(), DefendDatabase.getInstance().getRule(r.packageName, md5));
        assertFalse(GlobalPref.getInstance().getString("unhandled_app_list", "").contains(r.packageName));

        final Object[] answer = new Object[4];
        // Two countdowns are needed: one from the queryCloud callback and one from cb.
        final CountDownLatch done = new CountDownLatch(2);
        ApkResultCallback cb = new ApkResultCallback() {
            public void onApkResult(IApkResult result, long time, int type, boolean success) {
                answer[0] = type;
                answer[1] = success;
                done.countDown();
            }
        };
        CloudQueryHelper.getInstance(app).queryCloud(r.packageName, "", new LoadExtCallBackStub() {
            public void onLoadComplete(String detail, long time, int id, boolean success) {
                answer[2] = detail + "," + time + "," + id + "," + success;
                done.countDown();
            }
        }, 5);
        // The queryCloud callback ran before the call returned: detail null, time 0, the id 5
        // passed in, and failure, since no detail_server_url was set yet.
        assertEquals("null,0,5,false", answer[2]);
        // The server serves the cache dir, so this "<md5>.json" file is the detail the query below
        // should receive.
        write(new File(app.getCacheDir(), md5 + ".json"), "{\"name\":\"Ad.Sdk\"}".getBytes("UTF-8"));
        GlobalPref.getInstance().putString("detail_server_url", startCloud(""));
        new ApkResultQuery().query(r.packageName, cb, 7, app);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        // The id 7 passed to query comes back as the result type.
        assertEquals(7, answer[0]);
        assertEquals(true, answer[1]);
        assertEquals("{\"name\":\"Ad.Sdk\"}", r.cloudResult);
        assertTrue(r.cloudQueryTime > 0);
    }
}
