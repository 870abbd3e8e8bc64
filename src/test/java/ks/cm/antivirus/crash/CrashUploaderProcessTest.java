/*
 * Runs the crash handler and uploader end to end in one ordered test. A thread that dies on an
 * uncaught exception leaves a crash log, and upload() zips pending logs into the folder named by
 * the "crashreport.dir" system property. GlobalPref's upload count and time then decide whether
 * later uploads go out. Each step relies on state left by the step before it: the handler's log
 * folder, the pending logs and the two pref values. Near the end the main thread's own long run is
 * expected to produce an ANR log, which an upload sends to the "anr" folder.
 */
package ks.cm.antivirus.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.drarivik.crashhandler.CrashReport;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.main.MyCrashHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** In a process of its own: the crash handler keeps the log folder it first finds. */
@RunWith(RobolectricTestRunner.class)
public class CrashUploaderProcessTest {
    /**
     * The server folder, and later a plain file (made with newFile) used where a folder is
     * expected.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final GlobalPref pref = GlobalPref.getInstance();

    /**
     * The exception escapes run(), so it reaches the process's uncaught-exception handler. That
     * handler runs on the dying thread, so join() returns only after it has finished and the log
     * can be listed.
     */
    private static void crash(String message) throws InterruptedException {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                throw new IllegalStateException(message);
            }
        });
        thread.start();
        thread.join();
    }

    /** Runs the uploader and waits for the thread it starts. */
    private void upload() throws InterruptedException {
        // Threads the uploader starts from caller join caller's group, so the group's
        // activeCount() lets the wait below cover them.
        ThreadGroup group = new ThreadGroup("upload");
        Thread caller = new Thread(group, new Runnable() {
            public void run() {
                new CrashUploader(app).uploadCrashes(true);
            }
        });
        caller.start();
        caller.join();
        // Polls in 5 ms steps until no thread in the group is alive, so the assertions read the
        // finished upload.
        while (group.activeCount() > 0) {
            Thread.sleep(5);
        }
    }

    @Test
    public void uncaughtCrashAndAnrAreLoggedThenZippedAndUploadedAsThrottled() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File server = tmp.newFolder();
        // Uploads land under this folder, in the "dump" and "anr" subfolders checked below.
        System.setProperty("crashreport.dir", server.getPath());
        crash("boom");

        File[] logs = MyCrashHandler.getInstance().listCrashLogs();
        assertEquals(1, logs.length);
        // The name carries the version and an 8-digit and 6-digit stamp, which the leftover logs
        // written near the end copy.
        assertTrue(logs[0].getName().matches("crash_1\\.0\\.9\\.5000_\\d{8}_\\d{6}\\.txt"));
        String text = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        // The key is the first "|"-separated field of the first recorded report; the log must
        // carry it on a line of its own.
        String key = CrashReport.reports.get(0).split("\\|")[0];
        assertTrue(text.contains("java.lang.IllegalStateException: boom"));
        assertTrue(text.contains("\ndumpkey=" + key + "\n"));

        upload();
        File[] zips = new File(server, "dump").listFiles();
        assertEquals(1, zips.length);
        assertTrue(zips[0].getName().matches("mobileduba___10095000___\\d{8}_\\d{6}\\.zip"));
        ZipFile zip = new ZipFile(zips[0]);
        assertEquals(logs[0].getName(), zip.entries().nextElement().getName());
        zip.close();
        // With nothing left to send, listCrashLogs returns null rather than an empty array.
        assertNull(MyCrashHandler.getInstance().listCrashLogs());
        assertEquals(1, pref.getLastBugFeedCount());

        // Within 30 min of the last upload nothing is sent.
        crash("again");
        // The previous upload was moments ago, so the 30-minute gate holds the new "again" log
        // back.
        upload();
        assertEquals(1, MyCrashHandler.getInstance().listCrashLogs().length);
        // A failed upload uses the slot and keeps the logs.
        pref.setLastBugFeedTime(System.currentTimeMillis() - 31 * 60 * 1000);
        // Pointing the upload at a regular file makes it fail, yet the count still rises from 1 to
        // 2.
        System.setProperty("crashreport.dir", tmp.newFile().getPath());
        upload();
        assertEquals(1, MyCrashHandler.getInstance().listCrashLogs().length);
        assertEquals(2, pref.getLastBugFeedCount());
        // After three, one more a day, and the count starts again.
        System.setProperty("crashreport.dir", server.getPath());
        // A count of 3 with the last upload 23 hours ago is still held back; at 25 hours it goes
        // out and the count resets to 0.
        pref.setLastBugFeedCount(3);
        pref.setLastBugFeedTime(System.currentTimeMillis() - 23 * 3600 * 1000);
        upload();
        assertEquals(1, MyCrashHandler.getInstance().listCrashLogs().length);
        pref.setLastBugFeedTime(System.currentTimeMillis() - 25 * 3600 * 1000);
        upload();
        assertNull(MyCrashHandler.getInstance().listCrashLogs());
        assertEquals(0, pref.getLastBugFeedCount());

        // This (the main) thread blocked past the watchdog's timeout leaves an ANR log with its stack;
        // the file shows before the watchdog has written it.
        File anr = null;
        String stack = "";
        // Retries up to 150 times at 100 ms (about 15 s), re-reading the first ANR log until it
        // holds this test's frame, since the file can exist before its stack is written.
        for (int i = 0; i < 150 && !stack.contains("CrashUploaderProcessTest.uncaughtCrashAndAnr"); i++) {
            Thread.sleep(100);
            File[] anrLogs = MyCrashHandler.getInstance().listAnrLogs();
            if (anrLogs != null) {
                anr = anrLogs[0];
                stack = new String(Files.readAllBytes(anr.toPath()), "UTF-8");
            }
        }
        assertTrue(stack, stack.contains("CrashUploaderProcessTest.uncaughtCrashAndAnr"));
        assertTrue(anr.getName().startsWith("anr_1.0.9.5000(10095000)_"));
        pref.setLastBugFeedTime(System.currentTimeMillis() - 31 * 60 * 1000);
        upload();
        boolean sent = false;
        // Earlier uploads may have left several zips here, so the ANR log counts as sent if any
        // zip holds it.
        for (File z : new File(server, "anr").listFiles()) {
            zip = new ZipFile(z);
            sent |= zip.getEntry(anr.getName()) != null;
            zip.close();
        }
        assertTrue(sent);

        // A new crash keeps the three newest of the logs before it.
        String dir = MyCrashHandler.getInstance().getLogPath();
        // Plants four old logs stamped 20000101 to 20000104; the earlier logs were all uploaded,
        // so these are the only ones present. After the "more" crash, 01 is gone and 04 remains.
        for (int day = 1; day <= 4; day++) {
            new File(dir + "crash_1.0.9.5000_2000010" + day + "_000000.txt").createNewFile();
        }
        crash("more");
        assertFalse(new File(dir + "crash_1.0.9.5000_20000101_000000.txt").exists());
        assertTrue(new File(dir + "crash_1.0.9.5000_20000104_000000.txt").exists());
    }
}
