package ks.cm.antivirus.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;

import ks.cm.antivirus.main.MobileDubaApplication;

public class AppStorage {
    /**
     * Log Dir Name
     */
    private static final String DIR_LOGS = "logs";

    /**
     * Minidump Dir Name
     */
    private static final String DIR_MINIDUMP = "minidump";

    /**
     * Get Sub Directory
     * @param dirName Directory Name
     * @return Directory path name
     */
    public static String getSubDirectory( final String dirName ) {
        // The result is the external files path plus "/dirName/", e.g. ".../files/logs/". It is
        // null without external storage. An empty dirName returns the base path with no trailing
        // slash and no new directory.
        String subdirName = getExternalDataPath( MobileDubaApplication.getInstance() );
        if ( TextUtils.isEmpty( subdirName ) ) {
            subdirName = null;
        } else {
            if ( !TextUtils.isEmpty( dirName ) ) {
                try {
                    subdirName += "/" + dirName + "/";
                    File f = new File( subdirName );
                    // A mkdirs failure is ignored; the path is returned even if the directory does
                    // not exist.
                    f.mkdirs();
                } catch ( Exception e ) {
                }
            }
        }
        return subdirName;
    }

    /**
     * Get Log Directory
     * @return Directory path name
     */
    public static String getLogDirectory() {
        return getSubDirectory( DIR_LOGS );
    }

    /**
     * Get Minidump Directory
     * @return Directory path name
     */
    public static String getMinidumpDirectory() {
        return getSubDirectory( DIR_MINIDUMP );
    }

    /**
     * Get files data path absolute path.
     * @param context Context
     * @return files data path absolute path
     */
    public static String getFilesDirAbsolutePath( Context context ) {
        // Up to 3 attempts, with the same retry rule as resolveFilesDir.
        File f = resolveFilesDir( context , 3 );
        if ( f != null ) {
            return f.getAbsolutePath();
        }
        return null;
    }

    /**
     * Get files data path path.
     * @param context Context
     * @return Get files data path path
     */
    public static String getFilesDirPath( Context context ) {
        File f = resolveFilesDir( context , 3 );
        if ( f != null ) {
            return f.getPath();
        }
        return null;
    }

    /**
     * Get cache dir absolute path
     * 
     * @param context Context
     * @return cache dir absolute path
     */
    public static String getCacheDirAbsolutePath( Context context ) {
        File f = resolveCacheDir( context , 3 );
        if ( f != null ) {
            return f.getAbsolutePath();
        }
        return null;
    }

    /**
     * Make sure the given directory exists under the app data directory
     * 
     * @param context
     *            Context
     * @param type
     *            directory name
     */
    private static void ensureDirectory( Context context ,
                    String type ) {
        if ( context != null ) {
            ApplicationInfo info = context.getApplicationInfo();
            if ( info != null && !TextUtils.isEmpty( info.dataDir ) ) {
                File f = new File(
                                info.dataDir +
                                                "/" + type );
                // scrape out the file in place of desire directory
                if ( f != null && f.isFile() ) {
                    f.delete();
                }
                f.mkdirs();
            }
        }
    }

    /**
     * Resolve the path of the files directory
     * 
     * @param context
     *            Context
     * @return files dir path
     */
    private static File resolveFilesDir( Context context ,
                    int tryLimit ) {
        ensureDirectory( context , "files" );
        File folder = null;
        if ( context != null ) {
            if ( tryLimit > 0 ) {
                // A null from getFilesDir is retried after a 10 ms sleep, so 3 tries add at most
                // 30 ms. A tryLimit of 0 or less makes a single attempt.
                for ( int count = 0 ; count < tryLimit ; count++ ) {
                    folder = context.getFilesDir();
                    if ( folder != null ) {
                        break;
                    } else {
                        SystemClock.sleep( 10 );
                    }
                }
            } else {
                folder = context.getFilesDir();
            }
        }
        return folder;
    }

    /**
     * Resolve the path of the cache directory
     * 
     * @param context
     *            Context
     * @return cache dir path
     */
    private static File resolveCacheDir( Context context ,
                    int tryLimit ) {
        ensureDirectory( context , "cache" );
        File folder = null;
        if ( context != null ) {
            if ( tryLimit > 0 ) {
                // Same retry rule as resolveFilesDir.
                for ( int i = 0 ; i < tryLimit ; i++ ) {
                    folder = context.getCacheDir();
                    if ( folder != null ) {
                        break;
                    } else {
                        SystemClock.sleep( 10 );
                    }
                }
            } else {
                folder = context.getCacheDir();
            }
        }
        return folder;
    }

    /**
     * Compatible version of {@link Context#getExternalFilesDir(String)}
     * 
     * @param context
     *            Context
     * @return external files folder if supported, null otherwise
     */
    private static File getExternalFilesDirCompat( Context context ) {
        File externalFolder = null;
        // getExternalFilesDir exists from FROYO (API 8). Older levels and any exception give null.
        if ( context != null &&
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ) {
                    try {
                        externalFolder =
                                        context.getExternalFilesDir( null );
                    } catch ( Exception error ) {
                    }
        }

        return externalFolder;
    }

    /**
     * Resolves the external files path using default fallback logic
     * 
     * @param context
     *            context
     * @return fully resolved absolute path, null if no external storage.
     */
    private static String getExternalDataPath( Context context ) {
        String path = null;
        if ( context != null ) {
            // try to resolve path using getExternalFilesDir()
            File externalFilesDir = getExternalFilesDirCompat( context );
            if ( externalFilesDir != null ) {
                path = externalFilesDir.getAbsolutePath();
            } else {
                // resolve manually
                path = null;
            }

            try {
                // When the API gives no path, the fallback builds <external
                // storage>/android/data/<package>/files/ by hand.
                if ( TextUtils.isEmpty( path ) ) {
                    final File file = new File(
                                    Environment.getExternalStorageDirectory() ,
                                    "/android/data/" + context.getPackageName() + "/files/" );
                    path = file.getAbsolutePath();
                }
                final File file = new File( path + "/" );
                // The directory is created eagerly. A failure is only logged and the path is still
                // returned; if building the fallback throws, path stays null.
                file.mkdirs();
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
        return path;
    }
}
