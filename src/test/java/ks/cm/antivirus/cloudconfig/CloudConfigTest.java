/*
 * Tests cloud configuration across reading, loading, downloading and md5 checks. Config files are
 * INI-style text: a main_cfg file lists each item's version, and each item has its own file
 * holding its section. In the DefendService process, reads go straight to CloudConfig; elsewhere
 * they go through a bound remote data service. At start the manager loads stored files from its
 * cloud directory, and an update fetched from a local UpdateServer is checked by md5, promoted
 * over the stored file and recorded in GlobalPref; awaitUpdate waits for it through a callback
 * registered before the update begins.
 */
package ks.cm.antivirus.cloudconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import ks.cm.antivirus.defend.DefendService;
import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.main.MobileDubaApplication;
import ks.cm.antivirus.main.RuntimeCheck;
import ks.cm.antivirus.remotedata.RemoteDataManager;
import ks.cm.antivirus.remotedata.RemoteDataServiceManager;
import ks.cm.antivirus.update.UpdateManager;
import ks.cm.antivirus.update.UpdateServer;
import ks.cm.antivirus.utils.HashUtils;

@RunWith(RobolectricTestRunner.class)
public class CloudConfigTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final MobileDubaApplication app = MobileDubaApplication.getInstance();

    /**
     * Parent folders are created first, since the cloud directory and the server tree may not
     * exist yet.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    private static String cloudDir() {
        // A downloader built with a null argument is used only to ask where config files are
        // stored.
        return new CloudConfigDownloader(null).getCloudDir();
    }

    @Test
    public void valueIsReadInTheServiceProcessAndThroughTheServiceElsewhere() throws Exception {
        String dir = tmp.getRoot().getPath() + "/";
        write(new File(dir + "main_cfg"), "[main_cfg]\nversion=1\n[scan_config]\nversion=1\n");
        write(new File(dir + "scan_config"), "[scan_config]\nschedule_privacy_period=5\nswitch=0\nbad_int=x\n");
        // Verifying this folder is expected to load scan_config, so the reads below find its
        // values.
        new CloudConfigChecker().verifyConfigFiles(dir);

        // Naming the current process as the DefendService process makes CloudConfig answer from
        // its own store instead of through the service binding.
        RuntimeCheck.init(app.getPackageName() + ":DefendService");
        try {
            assertEquals(5, CloudConfig.getInt("scan_config", "schedule_privacy_period", 3));
            // bad_int is not a number, so the default 7 comes back.
            assertEquals(7, CloudConfig.getInt("scan_config", "bad_int", 7));
            // A value of 0 reads as false, overriding the default true.
            assertFalse(CloudConfig.getBoolean("scan_config", "switch", true));
        } finally {
            // the process flags are sticky: clear the one set above
            ReflectionHelpers.setStaticField(RuntimeCheck.class, "defendServiceProcess", false);
        }

        Intent bind = new Intent("ks.cm.antivirus_qrcode.remotedata.IRemoteDataBinder.SECURITY").setPackage(app.getPackageName());
        // The shadow answers a bind with this intent by handing back the in-process remote data
        // binder, so a bind from this process reaches RemoteDataServiceManager.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, DefendService.class), RemoteDataServiceManager.getInstance().getBinder());
        // The looper is idled before and after isConnected so that main-thread work queued by the
        // bind runs before the read below.
        shadowOf(Looper.getMainLooper()).idle();
        RemoteDataManager.getInstance().isConnected();
        shadowOf(Looper.getMainLooper()).idle();
        // Outside the service process, the value arrives as the string "5" through the remote
        // binding.
        assertEquals("5", CloudConfig.getString("scan_config", "schedule_privacy_period", "3"));
    }

    @Test
    public void storedConfigLoadsAtStartAndABadFileLeavesTheOthers() throws Exception {
        String dir = cloudDir();
        // main_cfg lists two items, and load_b's file has no section header.
        write(new File(dir + "main_cfg"), "[main_cfg]\nversion=1\n[load_a]\nversion=1\n[load_b]\nversion=1\n");
        write(new File(dir + "load_a"), "[load_a]\nkey=a1\n");
        write(new File(dir + "load_b"), "no section here\n");

        // Loading happens off the test thread, so the loop polls for up to five seconds until
        // load_a's value appears.
        CloudConfigManager.getInstance().initConfig();
        long end = System.currentTimeMillis() + 5000;
        while (!"a1".equals(CloudConfigManager.getInstance().getValue("load_a", "key", null))
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // load_a is read even though load_b's file could not be parsed.
        assertEquals("a1", CloudConfigManager.getInstance().getValue("load_a", "key", null));
        assertFalse(CloudConfigManager.getInstance().checkInitState());

        // without main_cfg the store keeps what it holds
        new File(dir + "main_cfg").delete();
        assertFalse(CloudConfigManager.getInstance().checkInitState());
        assertEquals("a1", CloudConfigManager.getInstance().getValue("load_a", "key", null));
    }

    /**
     * Lays out the server tree: controller/CloudCfg.php returns a main_cfg section with the given
     * version and an item section with version 3, the item's path under /cfg and the md5 to check;
     * the item body is served from that path. The server's URL is stored under
     * UpdateManager.KEY_SERVER_URL.
     */
    private UpdateServer serve(String mainVersion, String item, String itemBody, String md5) throws Exception {
        File root = tmp.newFolder("server");
        write(new File(root, "controller/CloudCfg.php"), "[main_cfg]\nversion=" + mainVersion + "\n[" + item + "]\nversion=3\npath=/cfg/"
                + item + "\nmd5=" + md5 + "\n");
        write(new File(root, "cfg/" + item), itemBody);
        UpdateServer server = new UpdateServer(root);
        GlobalPref.getInstance().putString(UpdateManager.KEY_SERVER_URL, server.start());
        return server;
    }

    private static void awaitUpdate(Runnable request) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // The callback is registered before the request runs, so an update that finishes quickly
        // still opens the latch.
        CloudConfigManager.getInstance().scheduleUpdate(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        request.run();
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void serviceDownloadsPromotesRecordsAndReloads() throws Exception {
        String body = "[dl_config]\nperiod=9\n";
        // The md5 is taken over the exact body and written in uppercase hex, so the download
        // passes the check.
        UpdateServer server = serve("2", "dl_config", body, HashUtils.md5String(body).toUpperCase());
        try {
            // Resetting the last update time to 0 means the later check that it is positive shows
            // the update recorded a new time.
            GlobalPref.getInstance().setCloudUpdateTime(0);
            awaitUpdate(new Runnable() {
                public void run() {
                    // The service is driven directly: it is created and then sent the update
                    // action as one start command.
                    Robolectric.buildService(CloudCfgIntentService.class,
                            new Intent("com.alterel.service.ACTION_UPDATE_CLOUD_CFG")).create().startCommand(0, 1);
                }
            });
        } finally {
            server.stop();
        }
        String dir = cloudDir();
        assertTrue(new File(dir + "main_cfg").exists());
        // The missing .new file shows that the downloaded copy was moved onto the item's own name.
        assertFalse(new File(dir + "dl_config.new").exists());
        assertEquals("9", CloudConfigManager.getInstance().getValue("dl_config", "period", null));
        // After success, the item's version from the listing and the main_cfg version are both
        // recorded.
        assertEquals("3", GlobalPref.getInstance().getCloudCfgVersion("dl_config"));
        assertEquals("2", GlobalPref.getInstance().getCloudCfgVersion("main_cfg"));
        assertTrue(GlobalPref.getInstance().getCloudUpdateTime() > 0);
    }

    @Test
    public void itemWithWrongMd5KeepsTheOldFileAndIsFetchedAgain() throws Exception {
        String dir = cloudDir();
        // An older copy of the item is stored before the update, so the test can see whether it
        // survives.
        write(new File(dir + "md5_config"), "[md5_config]\nperiod=1\n");
        // The listed md5 does not match the served body, so the check must fail.
        UpdateServer server = serve("5", "md5_config", "[md5_config]\nperiod=2\n", "00000000000000000000000000000000");
        try {
            awaitUpdate(new Runnable() {
                public void run() {
                    CloudConfigManager.getInstance().requestUpdate(true);
                }
            });
        } finally {
            server.stop();
        }
        assertEquals("1", CloudConfigManager.getInstance().getValue("md5_config", "period", null));
        // After the failure, the item's recorded version is "0", and main_cfg's recorded version
        // does not become 5.
        assertEquals("0", GlobalPref.getInstance().getCloudCfgVersion("md5_config"));
        assertFalse("5".equals(GlobalPref.getInstance().getCloudCfgVersion("main_cfg")));
    }
}
