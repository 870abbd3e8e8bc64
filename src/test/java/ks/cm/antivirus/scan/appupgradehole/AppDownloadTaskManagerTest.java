/*
 * Tests the app download task manager against Robolectric's shadow DownloadManager and package
 * manager. Each test resets the manager singleton and registers an activity that handles VIEW for
 * package archives on file URIs. It then adds tasks and completes their downloads by copying a
 * real archive to each request's destination and broadcasting download-complete. Assertions cover
 * the task list, the task status, the install intent and, after a package-added broadcast, the
 * removal of the task.
 */
package ks.cm.antivirus.scan.appupgradehole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDownloadTaskManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private DownloadManager dm;
    private AppDownloadTaskManager manager;

    @Before
    public void setUp() throws Exception {
        // The singleton keeps the DownloadManager of the application it was made with.
        Field f = AppDownloadTaskManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        // Clearing it makes getInstance below build a manager for this test's DownloadManager,
        // which the cursor test relies on when it calls setUp again.
        f.set(null, null);
        manager = AppDownloadTaskManager.getInstance();
        dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // A package installer for downloaded archives.
        ComponentName installer = new ComponentName("com.android.packageinstaller", "Installer");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("file");
        filter.addDataType("application/vnd.android.package-archive");
        // The filter matches a VIEW intent with a file URI and the archive MIME type, so the
        // install intent asserted below has an activity to resolve to.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, filter);
    }

    @Test
    public void downloadedPackageIsInstalledAndTrackedOnce() throws Exception {
        manager.addTask(task("com.alterel.security_qrcode"));
        AppDownloadInfoBean task = task("com.alterel.security_qrcode");
        // Adding the same package twice keeps one task and one request; the status assertions read
        // this second bean, so it is the object the manager updates.
        manager.addTask(task);
        assertEquals(1, manager.getValidTasks().size());
        assertEquals(1, shadowOf(dm).getRequestCount());

        long id = finishDownload(DownloadManager.STATUS_SUCCESSFUL);
        // After a successful download of the matching archive the status is 4, and the install
        // intent points at the request's destination.
        assertEquals(4, task.downloadStatus);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(shadowOf(shadowOf(dm).getRequest(id)).getDestination(), install.getData());

        // Installing the package ends the task: the status moves to 8 and the valid list empties.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.alterel.security_qrcode")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, task.downloadStatus);
        assertTrue(manager.getValidTasks().isEmpty());
    }

    @Test
    public void failedDownloadOrArchiveOfAnotherPackageDropsTheTask() throws Exception {
        // The copied archive is the app's own package, which does not match com.other, so the task
        // is dropped even though the download succeeded.
        manager.addTask(task("com.other"));
        finishDownload(DownloadManager.STATUS_SUCCESSFUL);
        assertTrue(manager.getValidTasks().isEmpty());

        manager.addTask(task("com.alterel.security_qrcode"));
        // A failed download also drops the task and starts no install.
        finishDownload(DownloadManager.STATUS_FAILED);
        assertTrue(manager.getValidTasks().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void downloadQueriesCloseTheirCursors() throws Exception {
        final List<Cursor> cursors = new ArrayList<Cursor>();
        // The subclass records each cursor that query returns, so all of them can be checked after
        // the download flow.
        shadowOf(app).setSystemService(Context.DOWNLOAD_SERVICE, new DownloadManager(app) {
            @Override
            public Cursor query(DownloadManager.Query query) {
                Cursor cursor = super.query(query);
                cursors.add(cursor);
                return cursor;
            }
        });
        // setUp runs again so the cleared singleton and dm pick up the recording DownloadManager.
        setUp();
        manager.addTask(task("com.alterel.security_qrcode"));
        finishDownload(DownloadManager.STATUS_SUCCESSFUL);
        // The task stays valid because no package-added broadcast follows the download.
        assertEquals(1, manager.getValidTasks().size());
        for (Cursor cursor : cursors) {
            // The list also holds finishDownload's own query cursor, which that method closes
            // itself.
            assertTrue(cursor.isClosed());
        }
    }

    private static AppDownloadInfoBean task(String pkg) {
        AppDownloadInfoBean bean = new AppDownloadInfoBean();
        bean.packageName = pkg;
        bean.appName = "App";
        bean.downloadUrl = "http://127.0.0.1:1/" + pkg + ".apk";
        return bean;
    }

    /** Completes the queued download with the app's own resource package as the file. */
    private long finishDownload(int status) throws Exception {
        // Scans all queued downloads and keeps the largest id, the most recent request; with ids 1
        // and 2 queued it picks 2.
        Cursor c = dm.query(new DownloadManager.Query());
        long id = 0;
        while (c.moveToNext()) {
            id = Math.max(id, c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
        }
        c.close();
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        Properties config = new Properties();
        // The test config properties give the path of the built resource package, which serves as
        // a real archive for the manager to inspect.
        InputStream in = getClass().getClassLoader().getResourceAsStream("com/android/tools/test_config.properties");
        config.load(in);
        in.close();
        Files.copy(Paths.get(config.getProperty("android_resource_apk")),
                new File(shadowOf(request).getDestination().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The status is set before the broadcast, so the manager's query on receipt sees the final
        // state.
        shadowOf(request).setStatus(status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // The receiver runs on the main looper, so idling delivers the broadcast before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return id;
    }
}
