/*
 * Loads a native library by trying three strategies of the utils LibraryLoader in turn and
 * stopping at the first that succeeds. It returns the loaded library path, or null when every
 * strategy fails.
 */
package ks.cm.antivirus.nativelib;

import com.drarivik.utils.log.DebugMode;

import java.util.List;

public class LibraryLoader {
    private static final String	logTag	= LibraryLoader.class.getSimpleName();

    public static String loadLibrary(String localLibName, List<String> needLoadLibName) {
        DebugMode.logInfo(logTag, "loadLibrary: " + localLibName);
        String loadedLibPath = null;

        ks.cm.antivirus.utils.LibraryLoader libLoader = new ks.cm.antivirus.utils.LibraryLoader(localLibName, needLoadLibName);
        // Each later strategy is tried only when all earlier ones have failed.
        boolean isLoadOk = libLoader.loadLibraryWithFallback(false);
        if (!isLoadOk) {
            DebugMode.logInfo(logTag, "forceLoadLibFromFileLibDir");
            isLoadOk = libLoader.loadLibraryAuto();

            if (!isLoadOk) {
                DebugMode.logInfo(logTag, "loadFromLibName");
                isLoadOk = libLoader.loadSystemLibrary();
            }
        }

        // The zip is released whatever the outcome, before the loaded path is read.
        libLoader.releaseZip();

        if (isLoadOk) {
            DebugMode.logInfo(logTag, "Loaded lib path: " + libLoader.getLoadedLibPath());

            loadedLibPath = libLoader.getLoadedLibPath();
        } else {
            DebugMode.logInfo(logTag, "Loading failed");
        }

        // Callers get null when loading failed.
        return loadedLibPath;
    }
}
