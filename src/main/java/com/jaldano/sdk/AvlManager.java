/*
 * Wraps a single AVLA object behind the AvlEngine interface as a process-wide singleton and loads
 * the "avla" native library when it is created. Every engine call is synchronized on the manager,
 * so init, mode changes, scans and release never overlap. Before each init, the companion library
 * path is derived from the loaded library path and handed to AVLA. A link failure triggers one
 * library reload and retry; a second failure terminates the process.
 */
package com.jaldano.sdk;

import android.os.SystemProperties;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ks.cm.antivirus.main.MobileDubaApplication;
import ks.cm.antivirus.main.MyCrashHandler;
import ks.cm.antivirus.nativelib.LibraryLoader;

/**
 * Antivirus engine manager
 *
 */
public class AvlManager implements AvlEngine {
    private static AvlEngine instance = null;
    private final AVLA avlEngine = new AVLA();

    private AvlManager(){
        loadLibrary();
    }

    public static synchronized AvlEngine getInstance() {
        if (instance == null) {
            instance = new AvlManager();
        }
        return instance;
    }

    /**
     * Load antivirus scan database
     * @param path scan database path
     */
    @Override
    public synchronized int init(String path) {
        // Returns the AVLA init result; AvlDatabaseLoader treats negative values as failure and
        // retries.
        int res = 0;
        try {
            configureLibraryPath();
            res = avlEngine.Init(path);
        } catch (UnsatisfiedLinkError e) {
            // On a link error the library is loaded again and init is retried once.
            loadLibrary();
            try {
                configureLibraryPath();
                res = avlEngine.Init(path);
            } catch (UnsatisfiedLinkError retryError) {
                MyCrashHandler.getInstance().handleError(retryError, "3004");
                String cpuAbi = SystemProperties.get("ro.product.cpu.abi", "unknown");
                String cpuAbi2 = SystemProperties.get("ro.product.cpu.abi2", "unknown");
                MobileDubaApplication.getInstance();
                if (!"mips".equals(cpuAbi) && !"none".equals(cpuAbi) && !"x86".equals(cpuAbi)
                        && !"mips".equals(cpuAbi2) && !"none".equals(cpuAbi2) && !"x86".equals(cpuAbi2)) {
                }
                // A second link error is reported under code "3004" and ends the process, so the
                // method does not return after it.
                System.exit(0);
            }
        }

        return res;
    }

    /**
     * Release antivirus engine and unload scan database.
     */
    @Override
    public synchronized int release() {
        int res = avlEngine.Release();
        return res;
    }

    /**
     * Set scan mode
     */
    @Override
    public synchronized int setMode(int mode) {
        return avlEngine.SetMode(mode);
    }

    /**
     * Scan a resource.
     * @param path file path
     * @return name reported by the engine
     */
    @Override
    public synchronized String scan(String path) {
        String virusName = avlEngine.Scan(path);
        return virusName;
    }

    /**
     * LibraryLoader gets "avlm" as an extra search name; the path it returns is kept in
     * AVLA.libraryPath for configureLibraryPath.
     */
    private void loadLibrary() {
        List<String> search = new ArrayList<String>();
        search.add("avlm");
        AVLA.libraryPath = LibraryLoader.loadLibrary("avla", search);
    }

    /**
     * Gives AVLA the path of libavlm.so next to libavla.so, or an empty string when no usable path
     * exists. Example: /data/app/x/lib/arm/libavla.so becomes /data/app/x/lib/arm/libavlm.so,
     * which is used only if that file exists.
     */
    private void configureLibraryPath() {
        String alvmPath = AVLA.libraryPath;
        if (TextUtils.isEmpty(alvmPath) || "avla".equals(alvmPath)) {
            alvmPath = "";
        } else {
            alvmPath = alvmPath.replace("libavla.so", "libavlm.so");
            boolean isEmptyPath = TextUtils.isEmpty(alvmPath);
            if (isEmptyPath || !alvmPath.contains("libavlm.so")) {
                alvmPath = "";
            } else {
                File file = new File(alvmPath);
                boolean isFile = file.exists() && file.isFile();
                if (!isFile) {
                    alvmPath = "";
                }
            }
        }
        // A link error here is ignored so that init still goes on to call Init.
        try {
            avlEngine.SetAlvmPath(alvmPath);
        } catch (UnsatisfiedLinkError e) {
        }
    }
}
