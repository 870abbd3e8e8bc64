/*
 * Keeps per-package scan results in the "scan_data" SQLite table opened through ScanDbHelper, as a
 * single shared instance. The two read methods map each column onto a ScanRecord field and skip
 * columns the cursor lacks. Writes are done by deleteByPackage and insertRecord, which
 * ScanDbHandler calls in that order. saveRecord passes records to a ScanRecordWriter built with
 * this manager. Every database method opens the database lazily if the constructor failed, and
 * returns null, an empty list, false or nothing when it still cannot open. Open, query, insert and
 * delete failures are caught rather than thrown.
 */
package ks.cm.antivirus.neweng.scandb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;

public class ScanDbManager {
    /**
     * Null until an open succeeds. Each database method retries the open while this is null, so a
     * failure in the constructor can be recovered on a later call.
     */
    private SQLiteDatabase database;
    /**
     * Kept so the database can be reopened later through ScanDbHelper.
     */
    private final Context context;
    /**
     * Built in the constructor with this manager, and rebuilt by saveRecord if it is null.
     */
    private ScanRecordWriter writer;
    private static ScanDbManager instance;

    /**
     * The Context from the first call is the one kept, and later arguments are ignored. Because
     * the method is static synchronized, two threads cannot each create a manager.
     */
    public synchronized static ScanDbManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScanDbManager(context);
        }
        return instance;
    }

    private ScanDbManager(Context context) {
        this.context = context;
        // A Throwable here leaves database null instead of failing construction, and the writer is
        // still created below.
        try {
            this.database = new ScanDbHelper(this.context).getWritableDatabase();
        } catch (Throwable e) {
        }
        initWriter();
    }

    private void initWriter() {
        this.writer = new ScanRecordWriter(this);
    }

    /**
     * Returns null for an empty or null name, for a database that cannot be opened, when no row
     * matches, or on any query exception. A caller cannot tell these cases apart. Fields whose
     * column is absent keep their ScanRecord defaults.
     */
    public synchronized ScanRecord queryByPackage(String packageName) {
        ScanRecord record = null;
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }

        if (this.database == null) {
            try {
                this.database = new ScanDbHelper(this.context).getWritableDatabase();
            } catch (Throwable e) {
            }
        }
        if (this.database == null) {
            return null;
        }
        // The package name is bound as a selection argument rather than concatenated, so its
        // characters need no quoting.
        String selection = "pkgName=?";
        String[] selectionArgs = { packageName };
        Cursor cursor = null;
        try {
            cursor = this.database.query("scan_data", null, selection, selectionArgs,
                    null, null, null);
            if (cursor == null)
                return null;
            // Only the first matching row is read; if several rows share the package name, the
            // rest are ignored.
            if (cursor.moveToFirst()) {
                record = new ScanRecord();
                // getColumnIndex gives -1 for a column the cursor does not have, so each read is
                // guarded by a check on its index.
                int pkgNameIndex = cursor.getColumnIndex("pkgName");
                if (pkgNameIndex > -1) {
                    record.pkgName = cursor.getString(pkgNameIndex);
                }
                int appNameIndex = cursor.getColumnIndex("appName");
                if (appNameIndex > -1) {
                    record.appName = cursor.getString(appNameIndex);
                }
                int apkPathIndex = cursor.getColumnIndex("apkPath");
                if (apkPathIndex > -1) {
                    record.apkPath = cursor.getString(apkPathIndex);
                }
                int signMd5Index = cursor.getColumnIndex("signMd5");
                if (signMd5Index > -1) {
                    record.signMd5 = cursor.getString(signMd5Index);
                }
                int whiteIndex = cursor.getColumnIndex("white");
                if (whiteIndex > -1) {
                    record.white = cursor.getLong(whiteIndex);
                }
                int adLastTimeIndex = cursor.getColumnIndex("adlastTime");
                if (adLastTimeIndex > -1) {
                    record.adLastTime = cursor.getLong(adLastTimeIndex);
                }
                int priLastTimeIndex = cursor.getColumnIndex("prilastTime");
                if (priLastTimeIndex > -1) {
                    record.priLastTime = cursor.getLong(priLastTimeIndex);
                }
                // The column antiylastTime is read into jaldanoLastTime, and insertRecord writes
                // that field back to the same column.
                int jaldanoLastTimeIndex = cursor.getColumnIndex("antiylastTime");
                if (jaldanoLastTimeIndex > -1) {
                    record.jaldanoLastTime = cursor.getLong(jaldanoLastTimeIndex);
                }
                int cloudScanTimeIndex = cursor.getColumnIndex("cloudScanTime");
                if (cloudScanTimeIndex > -1) {
                    record.cloudScanTime = cursor.getLong(cloudScanTimeIndex);
                }
                int cloudCodeIndex = cursor.getColumnIndex("cloudCode");
                if (cloudCodeIndex > -1) {
                    record.cloudCode = cursor.getString(cloudCodeIndex);
                }
                int batteryCodeIndex = cursor.getColumnIndex("battery_code");
                if (batteryCodeIndex > -1) {
                    record.batteryCode = cursor.getString(batteryCodeIndex);
                }
                int localCodeIndex = cursor.getColumnIndex("localCode");
                if (localCodeIndex > -1) {
                    record.localCode = cursor.getString(localCodeIndex);
                }
                int cloudExtStrIndex = cursor.getColumnIndex("cloudExtStr");
                if (cloudExtStrIndex > -1) {
                    record.cloudExtStr = cursor.getString(cloudExtStrIndex);
                }
                int localExtStrIndex = cursor.getColumnIndex("localExtStr");
                if (localExtStrIndex > -1) {
                    record.localExtStr = cursor.getString(localExtStrIndex);
                }
                int detailTimeIndex = cursor.getColumnIndex("detail_time");
                if (detailTimeIndex > -1) {
                    record.detailTime = cursor.getLong(detailTimeIndex);
                }
                int virusNameIndex = cursor.getColumnIndex("virusName");
                if (virusNameIndex > -1) {
                    record.virusName = cursor.getString(virusNameIndex);
                }
                int virusTypeIndex = cursor.getColumnIndex("virusType");
                if (virusTypeIndex > -1) {
                    // virusType is read as a short. Stored values such as 4, written by
                    // insertRecord for escalated records, fit in that range.
                    record.virusType = cursor.getShort(virusTypeIndex);
                }
                int adVerIndex = cursor.getColumnIndex("adVer");
                if (adVerIndex > -1) {
                    record.adVer = cursor.getInt(adVerIndex);
                }
                int jaldanoVerIndex = cursor.getColumnIndex("jaldanoVer");
                if (jaldanoVerIndex > -1) {
                    record.jaldanoVer = cursor.getInt(jaldanoVerIndex);
                }
                int lastScanInstallTimeIndex = cursor.getColumnIndex("last_scan_install_Time");
                if (lastScanInstallTimeIndex > -1) {
                    record.lastScanInstallTime = cursor.getLong(lastScanInstallTimeIndex);
                }
                int installTimeIndex = cursor.getColumnIndex("installTime");
                if (installTimeIndex > -1) {
                    record.installTime = cursor.getLong(installTimeIndex);
                }
                int versionCodeIndex = cursor.getColumnIndex("versionCode");
                if (versionCodeIndex > -1) {
                    record.versionCode = cursor.getInt(versionCodeIndex);
                }
            }

            if (cursor == null) {
                return record;
            }

            return record;
        } catch (Exception e1) {
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Returns all rows in cursor order, never null. The list is empty when the database cannot be
     * opened, the cursor is null or the query fails. If an exception occurs partway through the
     * loop, the records read so far are still returned.
     */
    public synchronized List<ScanRecord> getAll() {
        if (this.database == null) {
            try {
                this.database = new ScanDbHelper(this.context).getWritableDatabase();
            } catch (Throwable e) {
            }
        }

        List<ScanRecord> records = new LinkedList<ScanRecord>();
        if (this.database == null) {
            return records;
        }

        Cursor cursor = null;
        try {
            cursor = this.database.query("scan_data", null, null, null, null, null, null);
            if (cursor == null) {
                return records;
            }
            // Column indices are the same for every row, so they are looked up once before the
            // loop.
            int pkgNameIndex = cursor.getColumnIndex("pkgName");
            int appNameIndex = cursor.getColumnIndex("appName");
            int apkPathIndex = cursor.getColumnIndex("apkPath");
            int signMd5Index = cursor.getColumnIndex("signMd5");
            int whiteIndex = cursor.getColumnIndex("white");
            int adLastTimeIndex = cursor.getColumnIndex("adlastTime");
            int priLastTimeIndex = cursor.getColumnIndex("prilastTime");
            int jaldanoLastTimeIndex = cursor.getColumnIndex("antiylastTime");
            int cloudScanTimeIndex = cursor.getColumnIndex("cloudScanTime");
            int cloudCodeIndex = cursor.getColumnIndex("cloudCode");
            int batteryCodeIndex = cursor.getColumnIndex("battery_code");
            int localCodeIndex = cursor.getColumnIndex("localCode");
            int cloudExtStrIndex = cursor.getColumnIndex("cloudExtStr");
            int localExtStrIndex = cursor.getColumnIndex("localExtStr");
            int detailTimeIndex = cursor.getColumnIndex("detail_time");
            int virusNameIndex = cursor.getColumnIndex("virusName");
            int virusTypeIndex = cursor.getColumnIndex("virusType");
            int adVerIndex = cursor.getColumnIndex("adVer");
            int jaldanoVerIndex = cursor.getColumnIndex("jaldanoVer");
            int lastScanInstallTimeIndex = cursor.getColumnIndex("last_scan_install_Time");
            int installTimeIndex = cursor.getColumnIndex("installTime");
            int versionCodeIndex = cursor.getColumnIndex("versionCode");
            // The cursor starts before the first row, so moveToNext also visits row one. An empty
            // table leaves the list empty.
            while (cursor.moveToNext()) {
                ScanRecord record = new ScanRecord();
                if (pkgNameIndex > -1) {
                    record.pkgName = cursor.getString(pkgNameIndex);
                }
                if (appNameIndex > -1) {
                    record.appName = cursor.getString(appNameIndex);
                }
                if (apkPathIndex > -1) {
                    record.apkPath = cursor.getString(apkPathIndex);
                }
                if (signMd5Index > -1) {
                    record.signMd5 = cursor.getString(signMd5Index);
                }
                if (whiteIndex > -1) {
                    record.white = cursor.getLong(whiteIndex);
                }
                if (adLastTimeIndex > -1) {
                    record.adLastTime = cursor.getLong(adLastTimeIndex);
                }
                if (priLastTimeIndex > -1) {
                    record.priLastTime = cursor.getLong(priLastTimeIndex);
                }
                if (jaldanoLastTimeIndex > -1) {
                    record.jaldanoLastTime = cursor.getLong(jaldanoLastTimeIndex);
                }
                if (cloudScanTimeIndex > -1) {
                    record.cloudScanTime = cursor.getLong(cloudScanTimeIndex);
                }
                if (cloudCodeIndex > -1) {
                    record.cloudCode = cursor.getString(cloudCodeIndex);
                }
                if (batteryCodeIndex > -1) {
                    record.batteryCode = cursor.getString(batteryCodeIndex);
                }
                if (localCodeIndex > -1) {
                    record.localCode = cursor.getString(localCodeIndex);
                }
                if (cloudExtStrIndex > -1) {
                    record.cloudExtStr = cursor.getString(cloudExtStrIndex);
                }
                if (localExtStrIndex > -1) {
                    record.localExtStr = cursor.getString(localExtStrIndex);
                }
                if (detailTimeIndex > -1) {
                    record.detailTime = cursor.getLong(detailTimeIndex);
                }
                if (virusNameIndex > -1) {
                    record.virusName = cursor.getString(virusNameIndex);
                }
                if (virusTypeIndex > -1) {
                    record.virusType = cursor.getShort(virusTypeIndex);
                }
                if (adVerIndex > -1) {
                    record.adVer = cursor.getInt(adVerIndex);
                }
                if (jaldanoVerIndex > -1) {
                    record.jaldanoVer = cursor.getInt(jaldanoVerIndex);
                }
                if (lastScanInstallTimeIndex > -1) {
                    record.lastScanInstallTime = cursor.getLong(lastScanInstallTimeIndex);
                }
                if (installTimeIndex > -1) {
                    record.installTime = cursor.getLong(installTimeIndex);
                }
                if (versionCodeIndex > -1) {
                    record.versionCode = cursor.getInt(versionCodeIndex);
                }
                records.add(record); }
            // This close covers the success path; the catch below closes the cursor when reading
            // fails.
            cursor.close();
        }catch(Exception e1){
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e2) {

                }
            }
        }
        return records;
    }

    /**
     * Adds a new row with a plain insert and does not remove existing rows; ScanDbHandler calls
     * deleteByPackage for the same package beforehand. Nothing is written if the database cannot
     * be opened, and an insert failure is swallowed.
     */
    final synchronized void insertRecord(ScanRecord record) {
        ContentValues values = new ContentValues();
        if (this.database == null) {
            try {
                this.database = new ScanDbHelper(this.context).getWritableDatabase();
            } catch (Throwable e) {
            }
        }
        if (this.database != null) {
            values.put("signMd5", record.signMd5);
            values.put("appName", record.appName);
            values.put("pkgName", record.pkgName);
            values.put("apkPath", record.apkPath);
            values.put("adlastTime", Long.valueOf(record.adLastTime));
            values.put("prilastTime", Long.valueOf(record.priLastTime));
            values.put("antiylastTime", Long.valueOf(record.jaldanoLastTime));
            values.put("cloudScanTime", Long.valueOf(record.cloudScanTime));
            values.put("cloudCode", record.cloudCode);
            values.put("localCode", record.localCode);
            values.put("cloudExtStr", record.cloudExtStr);
            values.put("localExtStr", record.localExtStr);
            values.put("virusName", record.virusName);
            // The stored type is escalated without changing the record object. For example,
            // virusType 2 with escalateVirusType true is stored as 4, while virusType 2 with it
            // false, or any other type, is stored as is.
            if ((record.virusType == 2) && (record.escalateVirusType)) {
                values.put("virusType", Integer.valueOf(4));
            } else {
                values.put("virusType", Integer.valueOf(record.virusType));
            }
            // adVer is stored as a long but read back with getInt by both query methods.
            values.put("adVer", Long.valueOf(record.adVer));
            values.put("jaldanoVer", Integer.valueOf(record.jaldanoVer));
            values.put("battery_code", record.batteryCode);
            values.put("detail_time", Long.valueOf(record.detailTime));
            values.put("white", Long.valueOf(record.white));
            // This column name differs in case and style from the others, and the query methods
            // use the same spelling.
            values.put("last_scan_install_Time",
                    Long.valueOf(record.lastScanInstallTime));
            values.put("installTime", Long.valueOf(record.installTime));
            values.put("versionCode", Integer.valueOf(record.versionCode));
            try {
                this.database.insert("scan_data", null, values);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Removes every row whose pkgName matches. It returns true whenever the delete ran, even if no
     * row matched, and false when the database cannot be opened or the delete threw.
     */
    synchronized boolean deleteByPackage(String packageName) {
        if (this.database == null) {
            try {
                this.database = new ScanDbHelper(this.context).getWritableDatabase();
            } catch (Throwable e) {
            }
        }
        if (this.database == null) {
            return false;
        }
        String selection = "pkgName=?";
        String[] selectionArgs = { packageName };
        try {
            this.database.delete("scan_data", selection, selectionArgs);
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    public void onScanRecordUpdated(ScanRecord record) {
    }

    /**
     * The record is not written here: it is handed to the ScanRecordWriter, which is created first
     * if it is null. Synchronization keeps two callers from building separate writers.
     */
    public synchronized void saveRecord(ScanRecord record) {
        if (this.writer == null) {
            initWriter();
        }
        this.writer.write(record);
    }
}
