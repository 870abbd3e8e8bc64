/*
 * Helpers for update files: they read a four-part version from a file's first bytes, from a SQLite
 * version table or from a versioned file name, and they provide path and copy utilities.
 * getVersionByType picks the reader by a numeric type code, and the database paths come from
 * UpdateManager.
 */
package ks.cm.antivirus.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashSet;

import ks.cm.antivirus.update.UpdateManager;

public class UpdateFileUtils {
    public static final HashSet<String> primaryFileNames = new HashSet<String>();
    static {
        primaryFileNames.add("antiyavl.db");
        primaryFileNames.add("libavlm.so");
    }

    public static final HashSet<String> secondaryFileNames = new HashSet<String>();
    static {
        secondaryFileNames.add("cm_clearpath5_other.db");
        secondaryFileNames.add("appmem2_hf_en.db");
    }

    public static String getVersionByType(int type, String path) {
        String version = null;
        if (2 == type) {
            version = readVersionFromBinary(path);
        } else if (3 == type) {
            version = readVersionFromDb(path);
        } else if (4 == type) {
            version = getVersionFromFileName(path);
        }
        return version;
    }

    /**
     * Returned by getVersionFromFileName whenever no version can be derived.
     */
    private static String defaultVersion = "0.0.0.0";


    public static String getExploitDbPath() {
        return UpdateManager.getInstance().getPath("exploit.db");
    }

    public static String getTermsDbPath() {
        return UpdateManager.getInstance().getPath("terms.db");
    }

    /**
     * Returns the absolute path of the first entry whose name starts with prefix, or an empty
     * string if there is none or the directory can't be listed; listFiles gives no ordering, so
     * with several matches any one may be chosen.
     */
    public static String findFileByPrefix(String rootPath, final String prefix) {
        String filePath = "";
        File root = new File(rootPath);
        File[] files = root.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith(prefix);
            }
        });
        if (files != null && files.length > 0) {
            filePath = files[0].getAbsolutePath();
        }
        return filePath;
    }


    public static void copyFile(File in, File out) throws IOException {
        // The input stream opens before the try, so a missing source throws before the destination
        // is created or truncated.
        FileInputStream fis = new FileInputStream(in);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            byte[] buf = new byte[1024];
            int i = 0;
            while ((i = fis.read(buf)) > 0) {
                fos.write(buf, 0, i);
            }
        } finally {
            fis.close();
            if (fos != null) {
                fos.close();
            }
        }
    }

    public static String withTrailingSeparator(String path) {
        // Null or empty becomes the separator alone; otherwise one is appended only if absent, so
        // "a/b" and "a/b/" both give "a/b/".
        if (TextUtils.isEmpty(path)) {
            path = File.separator;
        } else if (path.charAt(path.length() - 1) != File.separatorChar) {
            path = path + File.separatorChar;
        }
        return path;
    }

    /**
     * 从文件名中判断version.
     */
    public static String getVersionFromFileName(String path) {
        String version = defaultVersion;
        do {
            int index = path.lastIndexOf("/");
            if (index < 0) {
                break;
            }
            String folder = path.substring(0, index);
            index += 1;
            final String fileName = path.substring(index);
            File fDir = new File(folder);
            // Matching by prefix finds the real file whose name extends the given one, e.g.
            // libfoo.so matches libfoo.so.1.2.3.4.
            File[] files = fDir.listFiles(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    return filename.startsWith(fileName);
                }
            });
            if (null == files || 0 == files.length) {
                break;
            }

            String versionString = files[0].getName();
            String[] verItems = versionString.split("\\.");
            if(verItems != null && verItems.length < 4) {
                break;
            }
            int len = verItems.length;
            version = String.format("%s.%s.%s.%s", verItems[len - 4], verItems[len - 3], verItems[len - 2], verItems[len -1]);
        } while (false);

        return version;
    }
    
    public static String formatIpVersion(byte[] bytes) {
        if(bytes.length != 4) {
            return "";
        }
        // Masking with 0xFF prints each signed byte as 0 to 255, so (byte) 0xC8 prints as 200, not
        // -56.
        return String.format("%d.%d.%d.%d", bytes[0] & 0xFF, bytes[1] & 0xFF, bytes[2] & 0xFF, bytes[3] & 0xFF);
    }

    private static String readVersionFromDb(String path) {
        do {
            if (!new File(path).exists()) {
                break;
            }
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                // Only the first row counts, and a missing file, an empty table or any error gives
                // null; the finally block closes the cursor and database even after the early
                // return.
                c = db.rawQuery("SELECT major, minor, build, subcnt FROM version", null);
                if(c != null && c.moveToFirst()) {
                    return String.format("%d.%d.%d.%d", c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3));
                }
            } catch (Exception ex) {
                // ignore
            } finally {
                if(c != null) {
                    c.close();
                }
                if(db != null) {
                    db.close();
                }

            }
        } while (false);
        return null;
    }

    public static String readVersionFromBinary(String path) {
        String version = null;
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(path);
            byte[] buffer = new byte[4];
            // A single read must supply all four bytes, and a shorter read or any error leaves the
            // result null.
            int count = stream.read(buffer);
            if (count >= 4) {
                version = String.format("%d.%d.%d.%d", buffer[0] & 0xFF, buffer[1] & 0xFF,
                        buffer[2] & 0xFF, buffer[3] & 0xFF);
            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                }
            }
        }
        return version;
    }
}
