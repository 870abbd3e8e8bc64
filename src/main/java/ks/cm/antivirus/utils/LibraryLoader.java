/*
 * Loads a native library after copying the needed .so files from entries under lib/armeabi/ in the
 * installed APK into private directories under the app's data dir. The service process extracts
 * into files/lib/ itself. Other processes ask the service over IPC to do this, and when that
 * reports failure they extract into their own per-process directory. A copy counts as stale when
 * the stored version code differs from the installed one, or when its length differs from the
 * entry size recorded in GlobalPref when the APK zip was opened. A static lock serialises syncs
 * within a process. libavla.so takes a separate path that copies it and libavlm.so from files
 * already on disk into files/lib/.
 */
package ks.cm.antivirus.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.drarivik.utils.log.DebugMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.main.MobileDubaApplication;
import ks.cm.antivirus.main.MyCrashHandler;
import ks.cm.antivirus.main.RuntimeCheck;
import ks.cm.antivirus.cache.VersionUtil;

public class LibraryLoader {
    private static final String logTag = LibraryLoader.class.getSimpleName();

    /**
     * libDir is dataDir/lib/ and filesLibDir is dataDir/files/lib/. fallbackLibDir depends on the
     * process (see computeLibDir), and in the service process it equals filesLibDir.
     */
    private MobileDubaApplication app;
    private String apkPath;
    private String appVersion;
    private String libName;
    private String libFileName;
    private String libDir;
    private String filesLibDir;
    private String fallbackLibDir;
    /**
     * Holds the bare name when loadSystemLibrary succeeded, or the full file path when loadLibFile
     * succeeded.
     */
    private String loadedLibName;
    private List<String> extraLibs;
    /**
     * Opened by openApkZip or lazily by extractLib, and closed and set to null by releaseZip.
     */
    private ZipFile apkZip;
    /**
     * Static, so every loader in the process shares one lock around the version check, the zip
     * reopen and the extraction.
     */
    private static Object syncLock = new Object();

    /**
     * openApkZip records sizes only for these names. A library outside this list is compared
     * against whatever size GlobalPref already holds under its name.
     */
    private String[] requiredLibs = {
            "libavla.so",
            "libkinfoc.so",
            "libsyscore.so",
            "libprocutil.so",
    };

    /**
     * mapLibraryName turns a bare name into a file name, for example "foo" into "libfoo.so". The
     * extra names stay bare here and are mapped when they are checked or extracted. They are
     * copied into a new list, so later changes to the caller's list have no effect.
     */
    public LibraryLoader(String libName, List<String> extraLibNames) {
        this.app = MobileDubaApplication.getInstance();
        this.apkPath = app.getPackageResourcePath();
        this.libName = libName;
        libFileName = System.mapLibraryName(this.libName);
        libDir = UpdateFileUtils.withTrailingSeparator(this.app.getApplicationInfo().dataDir) + "lib/";
        filesLibDir = UpdateFileUtils.withTrailingSeparator(this.app.getApplicationInfo().dataDir) + "files/lib/";
        ensureDir(filesLibDir);
        fallbackLibDir = computeLibDir();
        extraLibs = new ArrayList<String>();
        if (extraLibNames != null) {
            extraLibs.addAll(extraLibNames);
        }
    }

    public String getLoadedLibPath() {
        if (TextUtils.isEmpty(loadedLibName)) {
            return null;
        }

        return loadedLibName;
    }

    /**
     * Passes forceUpdate=true, so in the service process syncLibsWithList always re-extracts and
     * returns LIB_SYNCED (2), which is read as LOAD_FROM_FILES_LIB_DIR. Any other code, including
     * 1, loads nothing and returns false.
     */
    public boolean loadLibraryAuto() {
        boolean ret = false;
        int prepareRet = -1;

        if (libFileName.equals("libavla.so")) {
            prepareRet = syncAvlaFiles();
            if (prepareRet != 0) {
                Log.e(logTag, "forceLoadLibFromFileLibDir: (ret = " + prepareRet + ")");
            } else {
                ret = loadFromFilesLibDir();
            }
        } else {
            try {
                prepareRet = prepareLibSource(true);
                switch (prepareRet) {
                    case LOAD_FROM_FILES_LIB_DIR: {
                        ret = loadFromFilesLibDir();
                    } break;
                    case LOAD_FROM_FALLBACK_DIR: {
                        ret = loadFromFallbackDir();
                    } break;
                }
            } catch (ZipException ze) {
                MyCrashHandler.getInstance().handleError(ze, "3005");
            } catch (IOException ioe) {
                MyCrashHandler.getInstance().handleError(ioe, "3005");
            }
        }

        return ret;
    }

    /**
     * Uses the platform's search by bare name rather than a file path, and reports an
     * UnsatisfiedLinkError instead of throwing it.
     */
    public boolean loadSystemLibrary() {
        boolean ret = false;

        if (!TextUtils.isEmpty(libName)) {
            try {
                System.loadLibrary(libName);
                loadedLibName = libName;
                ret = true;
            } catch (UnsatisfiedLinkError e) {
                MyCrashHandler.getInstance().handleError(e, "3005");
            }
        }

        return ret;
    }

    /**
     * Passes forceUpdate=false, so files are re-extracted only when they are stale. Example: in a
     * non-service process the IPC call returns 0, the local sync finds nothing stale and returns
     * NO_NEED_TO_SYNC (1), and that value selects loadFromLibDir.
     */
    public boolean loadLibraryWithFallback(boolean sync) {
        boolean ret = false;
        int prepareRet = -1;

        if (libFileName.equals("libavla.so")) {
            prepareRet = syncAvlaFiles();
            if (prepareRet != 0) {
                Log.e(logTag, "forceLoadLibFromFileLibDir: (ret = " + prepareRet + ")");
            } else {
                ret = loadFromFilesLibDir();
            }
        } else {
            try {
                prepareRet = prepareLibSource(false);
                switch (prepareRet) {
                    case LOAD_FROM_LIB_DIR: {
                        ret = loadFromLibDir();
                    } break;
                    case LOAD_FROM_FILES_LIB_DIR: {
                        ret = loadFromFilesLibDir();
                    } break;
                    case LOAD_FROM_FALLBACK_DIR: {
                        ret = loadFromFallbackDir();
                    } break;
                    // Covers -1, 0 and any unknown code. The system search by bare name is tried
                    // only when sync is true; otherwise the result stays false.
                    case PREPARE_FAILED:
                    default:
                        if (sync) {
                            ret = loadSystemLibrary();
                        }
                }
            } catch (ZipException ze) {
                MyCrashHandler.getInstance().handleError(ze, "3005");
            } catch (IOException ioe) {
                MyCrashHandler.getInstance().handleError(ioe, "3005");
            }
        }

        return ret;
    }

    /**
     * Returns PREPARE_FAILED (-1) outside the service process without touching any file.
     * IOException from opening or extracting the zip reaches the caller.
     */
    public int syncLibraries(boolean force) throws IOException {
        if (!RuntimeCheck.isServiceProcess()) {
            return -1;
        } else {
            return syncLibsWithList(force, libFileName, filesLibDir, extraLibs);
        }
    }

    /**
     * prepareLibSource returns sync results unchanged and they are read as load choices.
     * NO_NEED_TO_SYNC (1) therefore selects LOAD_FROM_LIB_DIR, and LIB_SYNCED (2) selects
     * LOAD_FROM_FILES_LIB_DIR.
     */
    private static final int LOAD_FAILED = 0x0;
    private static final int LOAD_FROM_LIB_DIR = 0x1;
    private static final int LOAD_FROM_FILES_LIB_DIR = 0x2;
    private static final int LOAD_FROM_FALLBACK_DIR = 0x3;

    private static final int PREPARE_FAILED = -1;
    private static final int NO_NEED_TO_SYNC = 0x1;
    private static final int LIB_SYNCED = 0x2;

    /**
     * Returns PREPARE_FAILED for an empty name or directory, LIB_SYNCED when files were checked
     * for extraction, and NO_NEED_TO_SYNC otherwise.
     */
    private int syncLibsWithList(boolean force, String libName, String dstDir, List<String> extraLibs) throws IOException {
        if (TextUtils.isEmpty(libName) || TextUtils.isEmpty(dstDir)) {
            return PREPARE_FAILED;
        }

        int ret = NO_NEED_TO_SYNC;
        boolean needReloadZip = false;

        synchronized (syncLock) {
            // When the installed version code differs from the stored one, the zip is reopened,
            // which records new sizes and the new version. needReloadZip then makes syncLibFile
            // extract every file regardless of its size.
            if (!isVersionUpToDate()) {
                openApkZip();
                needReloadZip = true;
            }

            // isLibOutdated checks the files under libDir, while syncLibFile then compares the
            // copies in dstDir, so only stale destination files are rewritten unless the zip was
            // reopened.
            if (force || isLibOutdated(libName) || hasOutdatedLib(extraLibs)) {
                syncLibFile(needReloadZip, libName, dstDir);
                syncLibListFiles(needReloadZip, extraLibs, dstDir);
                ret = LIB_SYNCED;
            }
        }

        return ret;
    }

    /**
     * On an IOException apkZip keeps its old reference. After a successful close, extractLib opens
     * the APK again when it next needs it.
     */
    public void releaseZip() {
        if (apkZip != null) {
            try {
                apkZip.close();
                apkZip = null;
            } catch (IOException e) {
                MyCrashHandler.getInstance().handleError(e, "3005");
                e.printStackTrace();
            }
        }
    }

    private void syncLibFile(boolean zipInvalidated, String libName, String dstDir) throws IOException {
        File dstFile = new File(joinPath(libName, dstDir));
        // Extracts when the destination is missing, when the zip was reopened for a new version,
        // or when its length differs from the entry size recorded for that name.
        boolean needReloadLib = !dstFile.exists() || zipInvalidated || dstFile.length() != GlobalPref.getInstance().getLongValue(libName);
        if (needReloadLib) {
            extractLib(libName, dstDir);
        }
    }

    private void syncLibListFiles(boolean zipInvalidated, List<String> libNames, String dstDir) throws IOException {
        if (libNames == null || libNames.isEmpty() || TextUtils.isEmpty(dstDir)) {
            return;
        }

        for (String name : libNames) {
            // Each extra name is bare, so it is mapped to its file name before the size check and
            // extraction.
            String mapped = System.mapLibraryName(name);
            if (!TextUtils.isEmpty(mapped)) {
                syncLibFile(zipInvalidated, mapped, dstDir);
            }
        }
    }

    /**
     * Returns 0 on success, -1 when either source file is missing, -2 when copying libavla.so
     * fails, and -3 when copying libavlm.so fails. Because it returns early, libavlm.so is not
     * checked after a libavla.so failure.
     */
    private int syncAvlaFiles() {
        String libAvlaPath = libDir + "libavla.so";
        String libAvlmPath = FileUtils.combinePath(UpdateFileUtils.withTrailingSeparator(this.app.getApplicationInfo().dataDir) + "files", "libavlm.so");
        String dstLibAvlaPath = filesLibDir + "libavla.so";
        String dstLibAvlmPath = filesLibDir + "libavlm.so";
        File libAvlaFile = new File(libAvlaPath);
        File libAvlmFile = new File(libAvlmPath);
        File dstLibAvlaFile = new File(dstLibAvlaPath);
        File dstLibAvlmFile = new File(dstLibAvlmPath);

        if (!libAvlaFile.exists() || !libAvlmFile.exists()) {
            Log.e(logTag,
                    String.format("libavla path: %s exist: %s, libavlm path: %s exist: %s",
                            libAvlaPath, libAvlaFile.exists(), libAvlmPath, libAvlmFile.exists()));
            return -1;
        }

        // Created again here because the directory may have been removed since the constructor
        // ran.
        ensureDir(filesLibDir);

        // libavla.so is judged only by length against its source in libDir, with no version check.
        boolean needsReloadAvla = !dstLibAvlaFile.exists() || dstLibAvlaFile.length() != libAvlaFile.length();
        if (needsReloadAvla) try {
            UpdateFileUtils.copyFile(libAvlaFile, dstLibAvlaFile);
        } catch (IOException e) {
            MyCrashHandler.getInstance().handleError(e, "3005");
            Log.e(logTag, "syncJaldanoSoFile, IOException: libavla.so, " + e.getMessage());
            return -2;
        }

        boolean needsReloadAvlm = false;
        String curLibAvlmVersion = GlobalPref.getInstance().getAvlmSoVersion();
        String latestLibAvlmVersion = FileUtils.getSoVersion(libAvlmPath);

        DebugMode.log(logTag, String.format("syncJaldanoSoFile, check avlm version: cur: %s, latest: %s", curLibAvlmVersion, latestLibAvlmVersion));
        // A missing copy or no stored version forces a copy. Otherwise it copies when
        // compareVersions is positive for latest against stored, or when the lengths differ.
        // Example: a stored "1.2" with a latest "1.3" and equal lengths copies, provided the
        // comparison ranks 1.3 above 1.2.
        if (!dstLibAvlmFile.exists() || TextUtils.isEmpty(curLibAvlmVersion)) {
            needsReloadAvlm = true;
        } else {
            needsReloadAvlm = VersionUtil.compareVersions(latestLibAvlmVersion, curLibAvlmVersion) > 0
                    || libAvlmFile.length() != dstLibAvlmFile.length();
        }

        if (needsReloadAvlm) {
            try {
                UpdateFileUtils.copyFile(libAvlmFile, dstLibAvlmFile);
                // The stored version changes only after the copy succeeds, so a failed copy is
                // retried on the next call.
                GlobalPref.getInstance().setAvlmSoVersion(latestLibAvlmVersion);
                DebugMode.log(logTag, "syncJaldanoSoFile, Sync to version: " + latestLibAvlmVersion);
            } catch (IOException e) {
                MyCrashHandler.getInstance().handleError(e, "3005");
                Log.e(logTag, "syncJaldanoSoFile, IOException: libavlm.so, " + e.getMessage());
                return -3;
            }
        }

        return 0;
    }

    private int prepareLibSource(boolean forceUpdate) throws IOException {
        int ret = LOAD_FAILED;

        // The service process syncs into filesLibDir itself. Any other process uses the integer
        // the service returns over IPC directly as the load choice.
        if (RuntimeCheck.isServiceProcess()) {
            ret = syncLibraries(forceUpdate);
        } else {
            try {
                ret = ks.cm.antivirus.defend.DefendServiceController.getInstance().connectIpc().syncLibrary(libName, extraLibs, forceUpdate);
            } catch (RemoteException e) {
                MyCrashHandler.getInstance().handleError(e, "3005");
                ret = LOAD_FAILED;
            }

            // The service could not prepare the library, so extract it into this process's own dir
            if (ret == LOAD_FAILED) {
                // Passes the same forceUpdate. LIB_SYNCED becomes LOAD_FROM_FALLBACK_DIR, while
                // NO_NEED_TO_SYNC (1) and PREPARE_FAILED (-1) are returned as they are and read as
                // LOAD_FROM_LIB_DIR and failure.
                ret = syncLibsWithList(forceUpdate, libFileName, fallbackLibDir, extraLibs);
                if (LIB_SYNCED == ret) {
                    return LOAD_FROM_FALLBACK_DIR;
                }
            }
        }

        return ret;
    }

    /**
     * Returns false without calling System.load when the path is empty or the file does not exist.
     * A link error is reported and also gives false.
     */
    private boolean loadLibFile(String libPath) {
        boolean ret = false;

        if (!TextUtils.isEmpty(libPath)) {
            File libFile = new File(libPath);
            if (libFile.exists()) {
                try {
                    System.load(libPath);
                    this.loadedLibName = libPath;
                    ret = true;
                } catch (UnsatisfiedLinkError e) {
                    MyCrashHandler.getInstance().handleError(e, "3005");
                    ret = false;
                }
            }
        }

        return ret;
    }

    private boolean loadFromLibDir() {
        boolean ret = false;

        if (!TextUtils.isEmpty(libDir) && !TextUtils.isEmpty(libFileName)) {
            String libPath = libDir + libFileName;
            ret = loadLibFile(libPath);
        }

        return ret;
    }

    private boolean loadFromFilesLibDir() {
        boolean ret = false;

        if (!TextUtils.isEmpty(libFileName)) {
            String libPath = getFilesLibPath(libFileName);
            ret = loadLibFile(libPath);
        }

        return ret;
    }

    private boolean loadFromFallbackDir() {
        boolean ret = false;

        if (!TextUtils.isEmpty(libFileName)) {
            String libPath = getFallbackLibPath(libFileName);
            ret = loadLibFile(libPath);
        }

        return ret;
    }

    /**
     * ZipEntry.getSize is the uncompressed size, so the copy under libDir counts as current only
     * when its length equals that recorded value exactly.
     */
    private boolean isLibOutdated(String libName) {
        long libSize = GlobalPref.getInstance().getLongValue(libName);
        File libFile = new File(libDir + libName);

        return !libFile.exists() || libFile.length() != libSize;
    }

    private boolean hasOutdatedLib(List<String> libNames) {
        if (libNames == null || libNames.isEmpty()) {
            return false;
        }

        for (String name : libNames) {
            String mapped = System.mapLibraryName(name);
            if (!TextUtils.isEmpty(mapped) && isLibOutdated(mapped)) {
                return true;
            }
        }

        return false;
    }

    private String getZipEntryPath(String libName) {
        // Only the armeabi ABI folder of the APK is ever read.
        return "lib/armeabi/" + libName;
    }

    /**
     * The main process uses files/lib_m/ and every other non-service process uses files/lib_s/, so
     * processes that extract for themselves write to separate directories.
     */
    private String computeLibDir() {
        if (RuntimeCheck.isServiceProcess()) {
            return UpdateFileUtils.withTrailingSeparator(this.app.getApplicationInfo().dataDir) + "files/lib/";
        } else if (RuntimeCheck.isMainProcess()) {
            return UpdateFileUtils.withTrailingSeparator(this.app.getApplicationInfo().dataDir) + "files/lib_m/";
        } else {
            return UpdateFileUtils.withTrailingSeparator(this.app.getApplicationInfo().dataDir) + "files/lib_s/";
        }
    }

    /**
     * Records the entry size for each required library and then stores appVersion as the current
     * version. isVersionUpToDate must run first to set appVersion, as syncLibsWithList does.
     */
    private void openApkZip() throws IOException {
        ZipFile zipFile = new ZipFile(new File(apkPath));

        for (String name : requiredLibs) {
            ZipEntry curEntry = zipFile.getEntry(getZipEntryPath(name));
            if (GlobalPref.getInstance() != null && curEntry != null) {
                GlobalPref.getInstance().setLongValue(name, curEntry.getSize());
            }
        }

        apkZip = zipFile;
        if (GlobalPref.getInstance() != null) {
            GlobalPref.getInstance().setSoVersion(appVersion);
        }
    }

    /**
     * Returns true when both arguments are non-empty and the APK holds the library. Any existing destination is deleted
     * before writing.
     */
    private boolean extractLib(String libFile, String dstLibPath) throws IOException {
        boolean ret = false;

        if (TextUtils.isEmpty(libFile) || TextUtils.isEmpty(dstLibPath)) {
            ret = false;
        } else {
            ret = true;
        }

        // The do/while(false) lets a missing entry break out straight to the return.
        if (ret) do {
            ensureDir(dstLibPath);
            String targetLibPath = joinPath(libFile, dstLibPath);

            // A lazily opened zip records no sizes; only openApkZip does that.
            if (apkZip == null) {
                apkZip = new ZipFile(new File(apkPath));
            }

            File libFileDst = new File(targetLibPath);
            // The old copy is deleted before the entry lookup, so a name missing from the APK
            // leaves no destination file at all.
            if (libFileDst.exists()) {
                libFileDst.delete();
            }

            int length;
            byte[] buffer = new byte[1024];

            ZipEntry entry = apkZip.getEntry(getZipEntryPath(libFile));
            if (entry == null) {
                // not in the APK: nothing to extract
                ret = false;
                break;
            }
            // The output is created before the try, so the finally block closes it even when
            // getInputStream or a read throws. The input is closed only if it was obtained.
            OutputStream out = new FileOutputStream(libFileDst);
            InputStream in = null;
            try {
                in = apkZip.getInputStream(entry);

                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            } finally {
                if (in != null) {
                    in.close();
                }
                out.close();
            }
        } while (false);

        return ret;
    }

    private String getFilesLibPath(String libName) {
        return filesLibDir + libName;
    }

    private String getFallbackLibPath(String libName) {
        return fallbackLibDir + libName;
    }

    /**
     * The name comes first and the directory second. Example: joinPath("libx.so", "/d/lib") gives
     * "/d/lib/libx.so", and a prefix that already ends in "/" is not doubled.
     */
    private String joinPath(String name, String prefix) {
        if (!prefix.endsWith("/")) {
            prefix += "/";
        }

        return prefix + name;
    }

    private void ensureDir(String path) {
        try {
            if (!TextUtils.isEmpty(path)) {
                File pathDir = new File(path);
                // Any result from mkdirs is ignored, so an existing directory or a failure to
                // create one both pass silently.
                pathDir.mkdirs();
            }
        } catch (Exception e) {
            MyCrashHandler.getInstance().handleError(e, "3005");
        }
    }

    /**
     * Sets appVersion as a side effect, which openApkZip later stores. If the lookup throws,
     * appVersion keeps its previous value and the method returns false, which forces the zip to be
     * reopened.
     */
    private boolean isVersionUpToDate() {
        PackageManager pm = this.app.getPackageManager();
        boolean equal = false;

        try {
            PackageInfo pi = ks.cm.antivirus.common.util.PackageInfoCache.getInstance().getPackageInfo(this.app.getPackageName(), 0);
            appVersion = "" + pi.versionCode;
            equal = appVersion.equals(GlobalPref.getInstance().getSoVersion());
        } catch (PackageManager.NameNotFoundException e) {
            MyCrashHandler.getInstance().handleError(e, "3005");
        } catch (SecurityException e) {
            MyCrashHandler.getInstance().handleError(e, "3005");
        }

        return equal;
    }
}
