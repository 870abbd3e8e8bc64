/*
 * Records crashes and other failures to text files and sends a report for each. As the default
 * uncaught exception handler, uncaughtException writes a crash log through writeExceptionLog,
 * reports it with reportToServer, and then hands the exception to the handler that was installed
 * before this one. Every log starts with writeDeviceInfo's device, memory, storage and process
 * details, and crash_ and anr_ files share the one directory from getLogPath, where each writer
 * prunes older files first. The static dumpKey is shared state: it is set around each log write,
 * printed into the log, gates the smaps dump and is sent as the report key.
 */
package ks.cm.antivirus.main;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.alterel.security.util.DeviceUtils;
import com.alterel.security.util.PackageInfoUtil;
import com.alterel.security.util.Validate;
import com.drarivik.crashhandler.CrashReport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ks.cm.antivirus.common.ChannelConfig;
import ks.cm.antivirus.common.util.AppStorage;
import ks.cm.antivirus.common.util.DeviceInfo;
import ks.cm.antivirus.common.util.PackageInfoCache;
import ks.cm.antivirus.utils.MemoryInfoHelper;
import ks.cm.antivirus.utils.ProcessHelper;
import ks.cm.antivirus.utils.VersionUtils;
import ks.cm.antivirus.utils.annotation.KeepName;

public class MyCrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Report key shared by every writer and reportToServer; writeExceptionLog sets it from the
     * error code or the computed key, writeCrashLog sets it to "2000".
     */
    private static String dumpKey = "0";
    /**
     * Cached by getLogPath; logPathResolved marks that the cache is filled, so the directory is
     * chosen once per process.
     */
    private static String logPath;
    private static boolean logPathResolved = false;
    private static String appVersion;
    /**
     * Last character of the padded Android ID, set by initDeviceId; handleError compares it with
     * "2", and it stays empty when no ID is available.
     */
    private static String deviceIdSuffix = "";

    private static MyCrashHandler instance = null;

    /**
     * The first call picks the AppStorage minidump directory when external storage is mounted and
     * mkdir leaves that directory existing, otherwise a fixed directory under the app's internal
     * data; later calls return the cached choice even if the storage state has changed since.
     */
    public String getLogPath() {
        if (logPathResolved) {
            return logPath;
        }

        String sdcard = Environment.getExternalStorageState();
        if (sdcard.equals(Environment.MEDIA_MOUNTED)) {
            String pathStr = AppStorage.getMinidumpDirectory();
            File path = new File(pathStr);
            // mkdir creates only the last path element and its result is ignored, so the exists
            // check below decides whether the external directory is usable.
            path.mkdir();
            if (!path.exists()) {
                // use default path
                logPath = "/data/data/com.alterel.security_qrcode/app_log/";
            } else {
                logPath = pathStr;
            }
        } else {
            logPath = "/data/data/com.alterel.security_qrcode/app_log/";
        }
        logPathResolved = true;
        return logPath;
    }

    public static synchronized MyCrashHandler getInstance() {
        if (instance == null) {
            instance = new MyCrashHandler();
            // Captured only when the instance is first created here; if that happens before init
            // installs this handler, systemHandler holds the earlier default handler that
            // uncaughtException delegates to.
            systemHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        return instance;
    }

    private static void initDeviceId(Context context) {
        Validate.checkNotNull(context, "ctx");

        String uuid = DeviceUtils.getPaddedAndroidId(context);
        if (null != uuid && uuid.length() > 0) {
            // For example, an ID ending in "2" gives deviceIdSuffix "2", which makes handleError
            // log and report codes it otherwise skips.
            deviceIdSuffix = "" + uuid.charAt(uuid.length() - 1);
        } else {
            Log.d("MyCrashHandler", "unable to get UUID");
        }
    }
    
    /**
     * Writes one ANR file holding the device details and then the given content; any failure,
     * including I/O errors, is printed and swallowed so the caller is never interrupted.
     */
    public void writeAnrLog(String content) {
        try {
            File[] anr_log_files = listLogFiles("anr_");
            // Prunes existing anr_ files to the three most recently modified before adding the new
            // one, so at most four remain afterwards.
            this.deleteExtraFiles(false, anr_log_files);

            DateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss",
                    Locale.US);
            // Named anr_<appVersion>_<yyyyMMdd_HHmmss>.txt; appVersion comes from init as
            // versionName(versionCode), and it prints as "null" when init was not run or the
            // package lookup failed.
            File file = new File(getLogPath() + "anr_" + appVersion + "_"
                            + formatter.format(new Date()) + ".txt");
            // 准备要输入的文件
            File logfile = new File(getLogPath());
            if (logfile != null && !logfile.exists()) {
                logfile.mkdir();
            }
            if (file != null) {
                FileWriter filerWriter = new FileWriter(file);
                if (null != filerWriter) {
                    try {
                        writeDeviceInfo(filerWriter);
                        filerWriter.write(String.format("\n\n%s", content));
                    } finally {
                        filerWriter.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    boolean  initialized = false;
    /**
     * Runs once per instance: installs this object as the default uncaught exception handler,
     * records the device ID suffix and caches the app version used in ANR file names.
     */
    public void init(Context ctx) {
        if (initialized) {
            return;
        }
        initialized = true;

        Thread.setDefaultUncaughtExceptionHandler(this);
        initDeviceId(ctx);
        try {
            // Only the package name of this component is used, to look up the app's own
            // PackageInfo.
            ComponentName comp = new ComponentName(ctx, ctx.getClass());
            PackageInfo pinfo = PackageInfoCache.getInstance().getPackageInfo(comp.getPackageName(), 0);
            // For example versionName "1.2" and versionCode 34 give "1.2(34)".
            appVersion = pinfo.versionName + "(" + pinfo.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = null;
        }
    }

    /**
     * With cleanAll false, this keeps the first three entries in listLogFiles order (names sorted
     * descending, newest first) and deletes the rest. For example, with five logs, indexes 3 and 4
     * are deleted.
     */
    public void cleanOldCrashLogs(boolean cleanAll) {
        File[] logs = listCrashLogs();
        if (logs != null) {
            if (cleanAll) {
                for (File file : logs) {
                    file.delete();
                }
            } else {
                final int keep = 3;
                if (logs.length > keep) {
                    for (int i = keep; i < logs.length; ++i) {
                        logs[i].delete();
                    }
                }
            }
        }
    }

    /**
     * With deleteall false, keeps the three most recently modified files and deletes the rest;
     * with fewer than four files nothing is deleted, and a null array is ignored.
     */
    public void deleteExtraFiles (boolean deleteall, File[] logfiles) {
        if (logfiles != null) {
            if (deleteall) {
                for (File file : logfiles) {
                    file.delete();
                }
            } else {
                // keep newer
                final int keep = 3;
                if (logfiles.length > keep) {
                    // Sorts the caller's array in place, oldest first, so the caller sees the new
                    // order.
                    Arrays.sort(logfiles, new Comparator<File>() {
                        @Override
                        public int compare(File lhs, File rhs) {
                            return Long.compare(lhs.lastModified(), rhs.lastModified());
                        }
                    });
                    // For example, with five files the loop runs for i = 0 and 1, deleting the two
                    // oldest and keeping indexes 2 to 4.
                    for (int i = 0; i < logfiles.length - keep; ++i) {
                        logfiles[i].delete();
                    }
                }
            }
        }
    }

    /**
     * Identity values written into each log, used in crash file names and sent with each report.
     */
    class RegisterInfo {
        String androidId;
        String version;
        int    appFlags;
        String channelId;
    };

    /**
     * Never returns null: fields it cannot read stay empty or zero, so callers can use the result
     * directly.
     */
    private RegisterInfo buildRegisterInfo() {
        String version = "";
        String androidid = "";
        String channelId = "";
        int appflag = 0;
        RegisterInfo self = null;
        try {
            MobileDubaApplication context = MobileDubaApplication.getInstance();
            channelId = "";
            PackageInfo pkginfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
            version = VersionUtils.formatVersion(pkginfo.versionCode);
            androidid = DeviceUtils.getAndroidId(context);
            channelId = ChannelConfig.getChannelId();
            ApplicationInfo info = context.getApplicationInfo();
            if (info != null) {
                appflag = info.flags;
            }
        }catch(Exception ex){
            // Any failure clears version and Android ID, while a channel ID or app flags read
            // before the failure are kept.
            version = "";
            androidid = "";
        }
        self = new RegisterInfo();

        self.androidId = androidid;
        self.version = version;
        self.appFlags = appflag;
        self.channelId = channelId;
        return self;
    }

    /**
     * Writes, in order, build properties, memory figures, uptime, process and language, an
     * optional smaps dump, data-partition block counts and the top activity; callers write the
     * failure details after this.
     */
    void writeDeviceInfo(FileWriter filerWriter) throws IOException {
        if (null != filerWriter) {
            MobileDubaApplication context = MobileDubaApplication.getInstance();
            RegisterInfo self = buildRegisterInfo();

            filerWriter.write("-----infromation----\n");
            filerWriter.write("flavor=qrcodeOriginal\n");
            filerWriter.write("me=" + self.version + "\n");
            filerWriter.write("VersionInMemory=" + MobileDubaApplication.NEW_BUILD_NUM + "\n");
            filerWriter.write("appflags=" + String.valueOf(self.appFlags) + "\n");
            // true when the FLAG_DEBUGGABLE bit is set in the app flags; for example flags 2 give
            // true.
            filerWriter.write("debug=" + String.valueOf((self.appFlags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) + "\n");
            filerWriter.write("androidid=" + self.androidId + "\n");
            // Each property falls back to "unknown" when it is not set on the device.
            filerWriter.write("board=" + SystemProperties.get("ro.product.board", "unknown") + "\n");
            filerWriter.write("bootloader=" + SystemProperties.get("ro.bootloader", "unknown") + "\n");
            filerWriter.write("brand=" + SystemProperties.get("ro.product.brand", "unknown") + "\n");
            filerWriter.write("cpu_abi=" + SystemProperties.get("ro.product.cpu.abi", "unknown") + "\n");
            filerWriter.write("cpu_abi2=" + SystemProperties.get("ro.product.cpu.abi2", "unknown") + "\n");
            filerWriter.write("device=" + SystemProperties.get("ro.product.device", "unknown") + "\n");
            filerWriter.write("display=" + SystemProperties.get("ro.build.display.id", "unknown") + "\n");
            filerWriter.write("fingerprint=" + SystemProperties.get("ro.build.fingerprint", "unknown") + "\n");
            filerWriter.write("hardware=" + SystemProperties.get("ro.hardware", "unknown") + "\n");
            filerWriter.write("host=" + SystemProperties.get("ro.build.host", "unknown") + "\n");
            filerWriter.write("id=" + SystemProperties.get("ro.build.id", "unknown") + "\n");
            filerWriter.write("manufacturer=" + SystemProperties.get("ro.product.manufacturer", "unknown") + "\n");
            filerWriter.write("model=" + SystemProperties.get("ro.product.model", "unknown") + "\n");
            filerWriter.write("product=" + SystemProperties.get("ro.product.name", "unknown") + "\n");
            filerWriter.write("radio=" + SystemProperties.get("gsm.version.baseband", "unknown") + "\n");
            filerWriter.write("tags=" + SystemProperties.get("ro.build.tags", "unknown") + "\n");
            filerWriter.write("type=" + SystemProperties.get("ro.build.type", "unknown") + "\n");
            filerWriter.write("user=" + SystemProperties.get("ro.build.user", "unknown") + "\n");
            filerWriter.write("codename=" + SystemProperties.get("ro.build.version.codename", "unknown") + "\n");
            filerWriter.write("incremental=" + SystemProperties.get("ro.build.version.incremental", "unknown") + "\n");
            filerWriter.write("release=" + SystemProperties.get("ro.build.version.release", "unknown") + "\n");
            filerWriter.write("sdk=" + SystemProperties.get("ro.build.version.sdk", "unknown") + "\n");
            filerWriter.write("BUILD_TIME=" + "2015-11-11T18:06Z" + "\n");
            // Written without a trailing newline; the memory section header begins with its own
            // line breaks.
            filerWriter.write("sha=" + "79e6294");

            long totalSize = MemoryInfoHelper.getTotalMemory();
            long availSize = MemoryInfoHelper.getAvailableMemory(context);

            Debug.MemoryInfo mm = new Debug.MemoryInfo();
            Debug.getMemoryInfo(mm);

            filerWriter.write("\n\n----Memory Info----\n");
            filerWriter.write("PhysicalMemTotal (KB):" + totalSize);
            filerWriter.write("\nPhysicalMemAvail (KB):" + availSize);
            filerWriter.write("\ndalvikPss (KB):" + mm.dalvikPss);
            filerWriter.write("\nnativePss (KB):" + mm.nativePss);
            filerWriter.write("\notherPss (KB):" + mm.otherPss);
            filerWriter.write("\ndalvikPrivateDirty (KB):" + mm.dalvikPrivateDirty);
            filerWriter.write("\nnativePrivateDirty (KB):" + mm.nativePrivateDirty);
            filerWriter.write("\notherPrivateDirty (KB):" + mm.otherPrivateDirty);
            filerWriter.write("\ndalvikSharedDirty (KB):" + mm.dalvikSharedDirty);
            filerWriter.write("\nnativeSharedDirty (KB):" + mm.nativeSharedDirty);
            filerWriter.write("\notherSharedDirty (KB):" + mm.otherSharedDirty);

            filerWriter.write("\n");
            String nowLanguage = DeviceInfo.getStoredLanguage(context);

            // Seconds since boot, counting deep sleep; for example 3,600,000 ms gives 3600.
            long nowTime = SystemClock.elapsedRealtime() / 1000;
            filerWriter.write("\nSystemElapsedRealtimeSeconds:" + String.valueOf(nowTime));
            
            int pid = android.os.Process.myPid();
            filerWriter.write("\nProcessName:" + ProcessHelper.getProcessName(pid));
            filerWriter.write("\nProcessTimeStartTime:" + ProcessHelper.getProcessStartTime(pid));

            filerWriter.write("\nAppLanguage:" + nowLanguage);
            // Depends on dumpKey as it stands when this runs, so writeExceptionLog sets the key
            // before calling here, while writeCrashLog sets its key only afterwards.
            if (isDumpSmapsEnabled()) {
                filerWriter.write("\n\n-----dump smaps-----\n\n");
                ProcessHelper.dumpSmaps(pid, filerWriter);
            }

            filerWriter.write("\n");
            // Block figures describe the device's data partition, not the log directory.
            File file = Environment.getDataDirectory();
            if (null != file) {
                StatFs statfs = new StatFs(file.getAbsolutePath());
                int availableBlocks = statfs.getAvailableBlocks();
                int blockCount = statfs.getBlockCount();
                int blockSize = statfs.getBlockSize();
                int freeBlocks = statfs.getFreeBlocks();
                filerWriter.write("\nAvailableBlocks: " + availableBlocks);
                filerWriter.write("\nBlockCount: " + blockCount);
                filerWriter.write("\nBlockSize: " + blockSize);
                filerWriter.write("\nFreeBlocks: " + freeBlocks);
            }

            filerWriter.write("\n");

            // Any failure of the running-task query is swallowed so that the rest of the log is
            // still written.
            try {
                ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
                if (tasks != null && tasks.size() >= 1) {
                    filerWriter.write("\n");
                    filerWriter.write("\nCurrentPage: " + tasks.get(0).topActivity);
                    filerWriter.write("\n");
                }
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Enables the smaps dump only when dumpKey equals one of these two fixed keys.
     */
    private static boolean isDumpSmapsEnabled()
    {
        return (dumpKey.equals("2748538745")
                || dumpKey.equals("3528719692"));
    }

    /**
     * Writes a crash log with the given text in place of a stack trace, after recording the crash
     * time and pruning old crash logs; unlike handleThrowable it sends no report.
     */
    public void writeCrashLog(String content) {
        try {
            GlobalPref pref = GlobalPref.getInstance();
            try {
                // An AssertionError from the preference store is ignored so that the log is still
                // written.
                pref.setLastBugCrashTime(System.currentTimeMillis());
            } catch (AssertionError e) {
                // ignore
            }

            // Runs before the new file is created, so the three newest existing crash logs survive
            // next to the new one.
            cleanOldCrashLogs(false);

            File file = new File(createCrashLogFile());
            if (file != null) {
                FileWriter filerWriter = new FileWriter(file);
                if (null != filerWriter) {
                    try {
                        writeDeviceInfo(filerWriter);
                        filerWriter.write("\r\n----exception logcat content----\n");
                        filerWriter.write(content);

                        // Set after writeDeviceInfo, so this log's smaps decision used the
                        // previous key.
                        dumpKey = "2000";
                        {
                            filerWriter.write("-----dumpkey----");
                            filerWriter.write("\ndumpkey=" + dumpKey + "\n\n");
                        }
                    } finally {
                        filerWriter.close();
                    }
                }
            }

        } catch (Exception e) {
            // Any failure still leaves dumpKey at "2000", so a later reportToServer sends the same
            // key either way.
            dumpKey = "2000";
        }
    }

    /**
     * Prints the current thread's stack, then on devices below API 16 collects the tail of logcat
     * and saves it through writeCrashLog; on newer devices only the stack is printed.
     */
    @KeepName
    public static void notifySoException() {
        new RuntimeException("=====Current Thread Stack Trace====")
                .printStackTrace();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // get logcat
            try {
                // Dumps the main log buffer once (-d) in threadtime format, keeping warnings and
                // above.
                Process proc = Runtime.getRuntime().exec(
                        new String[] { "logcat", "-d", "-v", "threadtime", "-b", "main", "*:W", });

                if (proc == null) {
                    Log.e("", "notifySoException logcat error ");
                } else {
                    ArrayList<String> lastList = new ArrayList<String>();
                    ArrayList<String> curList = new ArrayList<String>();
                    BufferedReader in = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                    StringBuilder builder = new StringBuilder();
                    try {
                        String line = null;
                        while ((line = in.readLine()) != null) {
                            curList.add(line);
                            if (curList.size() > 80) {
                                lastList.clear();
                                lastList.addAll(curList);
                                curList.clear();
                            }
                        }

                        if (lastList.size() > 0) {
                            for (String str : lastList) {
                                builder.append(str);
                                builder.append("\n");
                            }
                        }

                        if (curList.size() > 0) {
                            for (String str : curList) {
                                builder.append(str);
                                builder.append("\n");
                            }
                        }
                        curList.clear();
                        lastList.clear();

                        // The text goes through the singleton, so it gets the same directory,
                        // pruning and dumpKey handling as other crash logs.
                        MyCrashHandler.getInstance().writeCrashLog(
                                builder.toString());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                Log.e("notifySoException", "notifySoException getRuntime ");
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the path only; the file is created later when a FileWriter opens it. Ensures the log
     * directory exists with a single-level mkdir.
     */
    String createCrashLogFile() {
        RegisterInfo self = buildRegisterInfo();
        File logfile = new File(getLogPath());
        if (logfile != null && !logfile.exists()) {
            logfile.mkdir();
        }
        DateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        // Named crash_<formatted versionCode>_<yyyyMMdd_HHmmss>.txt, which is the name order
        // listLogFiles sorts on.
        String log_name = getLogPath() + "crash_" + self.version + "_" + formatter.format(new Date()) + ".txt";
        return log_name;
    }
    
    /**
     * Handler that was the default before this one, as captured in getInstance; null when none was
     * set.
     */
    private static Thread.UncaughtExceptionHandler systemHandler;

    /**
     * Logs and reports the throwable first, then sets the privacy scan state, and only then passes
     * it on, so the previous handler still runs after the log is on disk.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        handleThrowable(ex);
        GlobalPref.getInstance().setPrivacyScanState(true);

        // Without an earlier handler the exception ends here after logging.
        if (systemHandler != null) {
            systemHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Follows getCause to the innermost throwable and returns its stack trace; for A caused by B
     * caused by C it returns C's trace, and a null input gives null.
     */
    private StackTraceElement[] getDeepestStackTrace (Throwable t) {
        StackTraceElement[] lastCause = null;
        for (; t != null; t = t.getCause()) {
            lastCause = t.getStackTrace();
        }

        return lastCause;
    }

    /**
     * Writes one crash file for the throwable; a null or empty errorCode makes it compute dumpKey
     * from the exception, otherwise the code becomes the key. All failures are swallowed.
     */
    private void writeExceptionLog(Throwable ex, String errorCode) {
        try {
            // Crash time and pruning run in their own try so a failure there does not stop the log
            // from being written.
            GlobalPref.getInstance().setLastBugCrashTime(System.currentTimeMillis());
            cleanOldCrashLogs(false);
        } catch (Exception e) {
        }

        try {
            String reportKey = null;
            if (TextUtils.isEmpty(errorCode)) {
                try {
                    StackTraceElement[] deepestCause = getDeepestStackTrace(ex);
                    // The key is computed from the exception and its innermost cause's trace; if
                    // computing it fails, "1000" is used instead.
                    reportKey = CrashReport.computeDumpKey(ex, deepestCause);
                } catch (Exception e) {
                    reportKey = "1000";
                }
                dumpKey = reportKey;

            } else {
                // The key must be set before writeDeviceInfo, which checks it for the smaps dump,
                // and before the dumpkey line below prints it.
                dumpKey = errorCode;
            }

            File file = new File(createCrashLogFile());
            if (file != null) {
                FileWriter filerWriter = new FileWriter(file);
                if (null != filerWriter) {
                    try {
                        writeDeviceInfo(filerWriter);
                        filerWriter.write("\n\n----exception localized message----\n");
                        String message = ex.getLocalizedMessage();
                        if (message != null) {
                            filerWriter.write(message);
                        }
                        filerWriter.write("\n\n----exception stack trace----\n");
                        PrintWriter printWriter = new PrintWriter(filerWriter);
                        if (null != printWriter) {
                            Throwable cause = ex;
                            // Prints the trace of the throwable and then of each cause in turn,
                            // outermost first.
                            for (; cause != null; cause = cause.getCause()) {
                                cause.printStackTrace(printWriter);
                            }

                            {
                                // The dumpkey line follows the stack traces, so it is the last
                                // block in the file.
                                filerWriter.write("-----dumpkey----");
                                filerWriter.write("\ndumpkey=" + dumpKey + "\n\n");
                            }
                            printWriter.close();
                        }
                    } finally {
                        filerWriter.close();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns files in the log directory whose names start with prefix, sorted by name in
     * descending order; returns null when the directory is missing or nothing matches, so callers
     * must check for null.
     */
    public File[] listLogFiles(final String prefix) {
        File file = new File(getLogPath());
        if (file != null && file.exists()) {
            String[] logfiles = file.list(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    return filename.startsWith(prefix);
                }

            });
            if (logfiles == null || logfiles.length == 0) {
                return null;
            }
            Arrays.sort(logfiles, new Comparator<String>() {

                @Override
                public int compare(String lhs, String rhs) {
                    // Negating compareTo reverses the natural order, so for example anr_v_20 sorts
                    // before anr_v_19.
                    return -lhs.compareTo(rhs);
                }

            });
            File[] files = new File[logfiles.length];
            for (int i = 0; i < logfiles.length; ++i) {
                // Paths are built by appending the name to getLogPath's string, the same way the
                // writers build them.
                files[i] = new File(getLogPath() + logfiles[i]);
            }
            return files;
        }
        return null;
    }

    public File[] listCrashLogs() {
        return listLogFiles("crash_");
    }

    public File[] listAnrLogs() {
        return listLogFiles("anr_");
    }

    /**
     * Sends one report built from the current dumpKey and the app identity, only when sending is
     * enabled in GlobalPref; any exception is swallowed.
     */
    public void reportToServer() {
        try {
            // report this crash
            if (!GlobalPref.getInstance().isSendMessEnabled()) {
                return;
            }

            MobileDubaApplication context = MobileDubaApplication.getInstance();
            RegisterInfo registerInfo = buildRegisterInfo();
            String processName = "";
            int myPid = android.os.Process.myPid();

            try {
                processName = ProcessHelper.getProcessName(myPid);
                // An empty process name falls back to the package name, and so do exceptions and
                // OutOfMemoryError, the latter after asking for garbage collection.
                if (TextUtils.isEmpty(processName))
                    processName = PackageInfoUtil.getPackageNameOrDefault(context);
            } catch (Exception e) {
                processName = PackageInfoUtil.getPackageNameOrDefault(context);
            } catch (OutOfMemoryError e)  {
                System.gc();
                processName = PackageInfoUtil.getPackageNameOrDefault(context);
            }

            // The second argument tells whether dumpKey is a code accepted by isValidErrorCode,
            // such as "3008".
            CrashReport.report(dumpKey,
                    isValidErrorCode(dumpKey),
                    PackageInfoUtil.getPackageNameOrDefault(context),
                    registerInfo.version, processName, registerInfo.version,
                    registerInfo.androidId, registerInfo.channelId);

        } catch(Exception e) {

        }

    }

    /**
     * Logging must come first: writeExceptionLog sets dumpKey, which reportToServer then sends.
     */
    public void handleThrowable(Throwable th) {
        writeExceptionLog(th, null);
        reportToServer();
    }

    /**
     * True only for four-character codes starting with "3" other than "3021": "3008" gives true,
     * while "3021", "30", "1000" and null give false.
     */
    private boolean isValidErrorCode(String errorCode) {
        return !"3021".equals(errorCode) && errorCode != null && errorCode.length() == 4 && errorCode.startsWith("3");
    }

    /**
     * Codes that isValidErrorCode rejects are always logged and reported; accepted codes only when
     * deviceIdSuffix is "2". For example "3008" is skipped unless the Android ID ends in "2".
     */
    public void handleError(Throwable th, String errorCode) {
        if( !isValidErrorCode(errorCode) || deviceIdSuffix.equals("2")){
            writeExceptionLog(th, errorCode);
            reportToServer();
        }
    }

    /**
     * Each reportError method passes a code accepted by isValidErrorCode, so it is logged and
     * reported only on devices whose deviceIdSuffix is "2".
     */
    public void reportError3008(Throwable th) {
        handleError(th, "3008");
    }

    public void reportError3012(Throwable th) {
        handleError(th, "3012");
    }

    public void reportError3014(Throwable th) {
        handleError(th, "3014");
    }

    public void reportError3013(Throwable th) {
        handleError(th, "3013");
    }

    public void reportError3020(Throwable th) {
        handleError(th, "3020");
    }
}
