/*
 * Unpacks a bundled zip database from the app files directory into a version-tagged folder on a
 * background thread, then lets callers scan file paths through one of two engines chosen by a
 * preference flag. Singleton creation, extraction, engine switching and every scan share the
 * static lock, and scan waits by polling until the first extraction sets loaded. Before each scan,
 * ensureEngine picks AvlManager when the download timestamp preference is positive and
 * DefaultAvlManager otherwise. The first time it sees the flag set, it releases the engine, reruns
 * extraction and switches engines. In normal mode, names in low-risk categories come back as null.
 */
package com.jaldano.sdk;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import ks.cm.antivirus.common.util.AppStorage;
import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.main.RuntimeCheck;
import ks.cm.antivirus.utils.UpdateFileUtils;
import ks.cm.antivirus.utils.VersionUtils;

public class AvlDatabaseLoader {
    /**
     * Published with double-checked locking; volatile makes the fully built loader visible to
     * threads that skip the synchronized block.
     */
    private static volatile AvlDatabaseLoader instance;

    /**
     * Guards singleton creation, extraction, engine switching and every scan, so only one scan or
     * unpack runs at a time across the process's threads.
     */
    private static Object lock = new Object();

    /**
     * Cache for readPrefFlag: the time of the last preference read and the value seen then.
     */
    private long lastCheckTime = 0;
    private boolean avEnabled = false;
    /**
     * Stays true until AvlManager is first selected; while true, a set preference flag makes
     * ensureEngine redo extraction and switch engines.
     */
    private boolean firstLoad = true;

    private Context context;
    private String dbPath = "";
    /**
     * Set once extractDatabase has returned, whether or not it unpacked anything; scan polls it
     * outside the lock, and ensureEngine clears it to force a second extraction.
     */
    private Boolean loaded = false;
    private boolean initialized = false;
    /**
     * Empty in secondary processes and "avl" in the main process, so each kind of process unpacks
     * into its own folder.
     */
    private String fileNamePrefix = "";
    private AvlEngine engine;

    /**
     * Only the first caller's context is kept; later calls return the existing loader whatever
     * context they pass.
     */
    public static AvlDatabaseLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AvlDatabaseLoader(context);
                }
            }
        }
        return instance;
    }

    private AvlDatabaseLoader(Context context) {
        this.context = context;
        String filesDir = AppStorage.getFilesDirPath(context);
        if (!TextUtils.isEmpty(filesDir)) {
            if (RuntimeCheck.isMainProcess()) {
                fileNamePrefix = "avl";
            }
            // Example: in the main process the database folder is <files>/avlavl, in any other
            // process <files>/avl.
            dbPath = UpdateFileUtils.withTrailingSeparator(filesDir) + fileNamePrefix + "avl";
            // Extraction starts at construction on its own thread, so getInstance returns before
            // the database is ready.
            startUnpack();
        }
    }

    /**
     * Returns the engine's name for the file, or null when the engine failed to initialize,
     * nothing was found, or, outside high-sensitivity mode, the name is in a low-risk category.
     * Blocks the caller until the first extraction has finished.
     */
    public String scan(String path, boolean highSensitive) {
        // Polls every 100 ms outside the lock; interrupts are swallowed and the wait continues.
        while (!loaded) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e1) {
            }
        }
        synchronized (lock) {
            // Runs with the lock held; Java monitors are reentrant, so ensureEngine may call
            // release and finishLoad, which take the same lock.
            ensureEngine();
            if (!initialized || engine == null) {
                return null;
            }
            // The mode is set before every scan because the engine is shared and an earlier call
            // may have left the other mode.
            if (highSensitive) {
                engine.setMode(3);
            } else {
                engine.setMode(1);
            }
            String result = engine.scan(path);
            // Example: a result of "Adware.X" is dropped in normal mode but returned when
            // highSensitive is true.
            if (!highSensitive && isLowRiskCategory(result)) {
                result = null;
            }
            return result;
        }
    }

    /**
     * Frees the current engine and clears initialized, so the next scan chooses and initializes an
     * engine again.
     */
    public void release() {
        synchronized (lock) {
            if (engine != null) {
                engine.release();
                engine = null;
            }
            initialized = false;
        }
    }

    /**
     * Called with the lock held. Returns early when an engine is already initialized and no switch
     * is pending; otherwise it chooses the engine, and on the first pass after the preference flag
     * turns true it reloads the database before switching to AvlManager.
     */
    private void ensureEngine() {
        // True at most once, because firstLoad is cleared as soon as AvlManager is selected.
        boolean newEngine = firstLoad && readPrefFlag();
        if (initialized && engine != null && !newEngine) {
            return;
        }
        if (!newEngine) {
            if (readPrefFlag()) {
                engine = AvlManager.getInstance();
                firstLoad = false;
            } else {
                engine = DefaultAvlManager.getInstance();
            }
        } else {
            // Releasing first stops the old engine from holding the database while it is replaced;
            // clearing loaded lets finishLoad run extraction again, synchronously on this thread.
            release();
            loaded = false;
            finishLoad();
            engine = AvlManager.getInstance();
            firstLoad = false;
        }
        // Up to five init attempts 100 ms apart, so a failing engine costs about half a second per
        // scan and leaves initialized false.
        initialized = false;
        for (int i = 0; i < 5; i++) {
            if (engine.init(dbPath) < 0) {
                SystemClock.sleep(100L);
            } else {
                initialized = true;
                break;
            }
        }
    }

    // Caches the preference value for 500 ms
    private boolean readPrefFlag() {
        // The first call always reads, since lastCheckTime starts at 0. Example: reads at 1000 ms
        // and 1300 ms return the same cached value, and one at 1600 ms reads the preference again.
        long now = System.currentTimeMillis();
        if (now - lastCheckTime > 500) {
            avEnabled = GlobalPref.getInstance().getJaldanoDownloadTimestamp() > 0;
            lastCheckTime = now;
        }
        return avEnabled;
    }

    private void startUnpack() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                finishLoad();
            }
        });
        thread.start();
    }

    /**
     * Runs extraction at most once per reset of loaded; the background thread and ensureEngine
     * both go through here under the lock, so they never extract at the same time.
     */
    final void finishLoad() {
        synchronized (lock) {
            if (!loaded) {
                extractDatabase();
                loaded = true;
            }
        }
    }

    /**
     * Reads the 4-byte version header of antiyavl.db and returns early when the folder exists with
     * a stored version, unless compareVersions(bundled, stored) returns 1. Otherwise it unzips the
     * rest of the stream, records the version and shrinks the bundle file to its header. Any
     * exception ends the attempt silently, and finishLoad still sets loaded.
     */
    private void extractDatabase() {
        InputStream in = null;
        try {
            String filePath = AppStorage.getFilesDirPath(context);
            if (TextUtils.isEmpty(filePath)) {
                return;
            }
            filePath = UpdateFileUtils.withTrailingSeparator(filePath);
            in = new FileInputStream(filePath + "antiyavl.db");
            String verPath = UpdateFileUtils.withTrailingSeparator(dbPath) + "ver";
            byte[] ver = new byte[4];
            // The header is consumed before the ZipInputStream wraps the same stream, so the zip
            // data must follow these 4 bytes.
            in.read(ver);
            File dbDir = new File(dbPath);
            if (dbDir.exists()) {
                String bundledVersion = UpdateFileUtils.formatIpVersion(ver);
                String storedVersion = UpdateFileUtils.readVersionFromBinary(verPath);
                if (storedVersion != null && VersionUtils.compareVersions(bundledVersion, storedVersion) != 1) {
                    return;
                }
            }
            // File.delete fails on a non-empty folder, hence the recursive fallback.
            if (dbDir.exists()) {
                if (!dbDir.delete()) {
                    deleteRecursive(dbDir, new int[]{0});
                }
            }

            File baseDir = new File(filePath);
            ZipInputStream zis = new ZipInputStream(in);
            ZipEntry ze = zis.getNextEntry();
            while (ze != null) {
                if (!ze.isDirectory()) {
                    // Entry names get the process prefix, so the same archive lands in a
                    // per-process location under the files directory.
                    File ef = new File(filePath + File.separator + fileNamePrefix + ze.getName());
                    // Entries whose canonical path resolves outside the files directory, for
                    // example through "..", are skipped.
                    if (isInsideDir(baseDir, ef)) {
                        FileOutputStream fos = new FileOutputStream(ef);
                        byte data[] = new byte[512];
                        int len;
                        BufferedOutputStream dest = new BufferedOutputStream(fos, 512);
                        while ((len = zis.read(data, 0, 512)) != -1) {
                            dest.write(data, 0, len);
                        }
                        dest.flush();
                        dest.close();
                    }
                } else {
                    File ef = new File(filePath + "/" + fileNamePrefix + ze.getName());
                    if (isInsideDir(baseDir, ef)) {
                        ef.mkdirs();
                    }
                }
                ze = zis.getNextEntry();
            }
            zis.close();
            // Reached only after the loop completes; an exception while unzipping skips both the
            // version file and the bundle replacement.
            writeVersion(dbPath, ver);
            if (in != null) {
                in.close();
            }
            String bundlePath = filePath + "antiyavl.db";
            // After this the bundle holds only its version header, so a later extraction reads the
            // same version and returns before unzipping while the folder and its stored version
            // are present.
            replaceDatabase(bundlePath, ver);
        } catch (Exception ee) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * The separator is appended so that a sibling such as <files>2/x does not count as inside
     * <files>.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * The counter array is shared across the whole walk and only ever incremented, so it caps the
     * total number of directories entered at 65 rather than the nesting depth.
     */
    private static void deleteRecursive(File root, int[] depth) {
        if (root != null) {
            if (root.isFile()) {
                root.delete();
            } else {
                // Limit recursion depth
                if (depth[0] > 64)
                    return;
                depth[0]++;
                if (root.isDirectory()) {
                    String path = root.getAbsolutePath();
                    // Refuses to clear the filesystem root or a path with no name.
                    if (TextUtils.isEmpty(path) || "/".equals(path)) {
                        return;
                    }

                    File[] files = root.listFiles();

                    if (files == null || files.length == 0)
                        root.delete();
                    else {
                        int i = 0;
                        for (; i < files.length; i++) {
                            deleteRecursive(files[i], depth);
                        }
                        root.delete();
                    }
                }
            }
        }
    }

    /**
     * Replaces <dbPath>/ver with the given bytes. If the file cannot be opened, no version file
     * exists and the next extraction runs again.
     */
    private static void writeVersion(String dbPath, byte[] ver) {
        String verPath = UpdateFileUtils.withTrailingSeparator(dbPath) + "ver";
        File f = new File(verPath);
        if (f.exists()) {
            f.delete();
        }
        FileOutputStream os;
        try {
            os = new FileOutputStream(f);
            try {
                os.write(ver);
                os.flush();
                os.close();
            } catch (IOException e) {
            }
        } catch (FileNotFoundException ee) {
        }
    }

    // Overwrites the database file with only its version bytes via a .bak file
    private static void replaceDatabase(String filePath, byte[] ver) {
        FileOutputStream fos = null;
        try {
            File bundleFile = new File(filePath);
            if (bundleFile.exists()) {
                File bakFile = new File(filePath + ".bak");
                fos = new FileOutputStream(bakFile);
                fos.write(ver);
                fos.flush();
                fos.close();
                // Renaming over the original swaps the content in one step; if the rename fails,
                // the backup is removed and the bundle is left as it was.
                if (!bakFile.renameTo(bundleFile)) {
                    bakFile.delete();
                }
                fos = null;
                return;
            }
        } catch (IOException e) {
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Case-insensitive prefix match, so "Riskware.A" and "riskware.a" both count; null or empty
     * names are not low risk.
     */
    private static boolean isLowRiskCategory(String virusName) {
        if (!TextUtils.isEmpty(virusName)) {
            String name = virusName.toLowerCase();
            if (name.startsWith("riskware") ||
                    name.startsWith("notvir") || name.startsWith("g-ware") ||
                    name.startsWith("tool") || name.startsWith("adware")) {
                return true;
            }
        }
        return false;
    }
}
