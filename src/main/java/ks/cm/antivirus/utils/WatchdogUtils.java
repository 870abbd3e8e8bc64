/*
 * Prepares and starts a native watchdog executable bundled as a raw resource, guarded by a file
 * lock in the app's data directory. The static initializer recreates the lock file and opens its
 * channel. startWatchdog then, under syncLock, takes the lock, copies the binary out and runs it
 * as a child process, recording the outcome in running. Two helpers read the first install time
 * and the user serial number through reflection.
 */
package ks.cm.antivirus.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.alterel.security_qrcode.R;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import ks.cm.antivirus.main.MobileDubaApplication;

public class WatchdogUtils {
    private static File lockFile = null;
    private static FileLock fileLock = null;
    private static FileChannel lockChannel = null;
    private static final String TAG = "WatchdogUtils";
    private static final Object syncLock = new Object();
    private static boolean running = false;
    private static Process watchdogProcess = null;

    static {
        try {
            Context context = MobileDubaApplication.getInstance();
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            String DATA_DIR = info.applicationInfo.dataDir;

            // Deleting before createNewFile gives an empty file on each class load; if any step
            // fails, lockChannel stays null and acquireLock does nothing.
            lockFile = new File(DATA_DIR + "/files/kwatchdog_lock");
            if (lockFile.exists()) {
                lockFile.delete();
            }
            lockFile.createNewFile();
            lockChannel = new RandomAccessFile(lockFile, "rw").getChannel();

        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    public static int getFirstInstallTime(Context context) {
        long firstInstallTime = 0;
        int installTime = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            try {
                Field f = PackageInfo.class.getField("firstInstallTime");
                f.setAccessible(true);
                firstInstallTime = f.getLong(info);
            }
            catch (NoSuchFieldException nfe) {
                // Without the field, fall back to the APK's modification time
                File file = new File(info.applicationInfo.sourceDir);
                firstInstallTime = file.lastModified();
            }
            // Milliseconds become whole seconds, e.g. 1,500,000,000,123 ms gives 1,500,000,000;
            // any failure above leaves the result 0.
            installTime = ((int)(firstInstallTime / 1000L));

        } catch (Exception e) {
        }
        return installTime;
    }

    public static String getSerialNumber(Context context){
        String id = null;

        try {
            Object userM = context.getSystemService(Context.USER_SERVICE);
            if(userM != null) {
                Object user = android.os.Process.class.getMethod("myUserHandle").invoke(null);
                // The serial comes back boxed and is turned into its decimal string; a missing
                // service or any reflective failure leaves null.
                id = userM.getClass().getMethod("getSerialNumberForUser", user.getClass()).invoke(userM, user).toString();
            }
        } catch (Exception e) {
        }

        return id;
    }

    public static void acquireLock() {
        try {
            // lock() blocks until this process holds an exclusive lock on the whole file, which
            // then stays in a static field. If this JVM already holds it, as after an earlier dry
            // run, the overlap exception is caught and only logged.
            if(lockChannel != null)
                fileLock = lockChannel.lock();
        } catch (Throwable e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    public static String[] extractWatchdog() {

        String[] params = null;

        try {
            Context context = MobileDubaApplication.getInstance();
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);

            String DATA_DIR = info.applicationInfo.dataDir;

            File watchdogFile = new File(DATA_DIR + "/files/kwatchdog");

            // Picks one of two raw binaries by API level, Lollipop and above versus older, and
            // writes it to files/kwatchdog; chmod 755 then lets the owner execute it and others
            // read and execute it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                FileUtils.copyRawResource(R.raw.kwatchdog_pie, watchdogFile, context, true);
            } else {
                FileUtils.copyRawResource(R.raw.kwatchdog, watchdogFile, context, true);
            }

            FileUtils.chmod(watchdogFile.getAbsolutePath(), "755");
            // The result is the command line for Runtime.exec, holding just the binary path; null
            // means extraction failed.
            params = new String[] {watchdogFile.getAbsolutePath()};

        } catch (Exception e) {
        }

        return params;
    }

    public static void startWatchdog(boolean dryRun) {

        synchronized (syncLock) {
            // Only a successful exec sets running, so a dry run or a failed start leaves it false
            // and the next call repeats the lock, extract and exec steps.
            if(running == false) {
                acquireLock();

                String[] params = extractWatchdog();

                if(params == null) {
                    running = false;
                    return;
                }

                if(dryRun == false) {
                    try {
                        watchdogProcess = Runtime.getRuntime().exec(params);
                        running = true;
                    } catch (IOException e) {
                        running = false;
                    }
                }
            }
        }
    }
}
