package ks.cm.antivirus.neweng.scandb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps per-package scan results in the "scan_data" table. There is one shared instance per
 * process, and every database method is synchronized on it, so reads and writes through it never
 * overlap.
 */
public class ScanDbManager {
    private SQLiteDatabase database;
    private final Context context;
    private ScanRecordWriter writer;
    private static ScanDbManager instance;

    /**
     * Only the first call's Context is kept. Later calls return the same instance whatever Context
     * they pass. Synchronized so that concurrent first calls create a single instance.
     */
    public synchronized static ScanDbManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScanDbManager(context);
        }
        return instance;
    }

    private ScanDbManager(Context context) {
        this.context = context;
        // An open failure is swallowed and leaves database null. Each method below tries to open
        // it again before use.
        try {
            this.database = new ScanDbHelper(this.context).getWritableDatabase();
        } catch (Throwable localThrowable) {
        }
        // Created even when the database could not be opened, so saveRecord always has a writer to
        // hand records to.
        initWriter();
    }

    private void initWriter() {
        this.writer = new ScanRecordWriter(this);
    }

    /**
     * Returns the stored record for the package. Returns null when the name is null or empty, the
     * database cannot be opened, no row matches, or the query throws. Only the first matching row
     * is read.
     */
    public synchronized ScanRecord queryByPackage(String packageName) {
        ScanRecord localScanRecord = null;
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }

        // Retries the open that may have failed in the constructor.
        if (this.database == null) {
            try {
                this.database = new ScanDbHelper(this.context).getWritableDatabase();
            } catch (Throwable localThrowable) {
            }
        }
        if (this.database == null) {
            return null;
        }
        String str1 = "pkgName=?";
        String[] arrayOfString1 = { packageName };
        Cursor localCursor = null;
        try {
            localCursor = this.database.query("scan_data", null, str1, arrayOfString1,
                    null, null, null);
            if (localCursor == null)
                return null;
            // Each column is looked up by name and skipped when absent (index -1). A table lacking
            // a column leaves that field at its ScanRecord default instead of failing.
            if (localCursor.moveToFirst()) {
                localScanRecord = new ScanRecord();
                int i1 = localCursor.getColumnIndex("pkgName");
                if (i1 > -1) {
                    localScanRecord.pkgName = localCursor.getString(i1);
                }
                int i2 = localCursor.getColumnIndex("appName");
                if (i2 > -1) {
                    localScanRecord.appName = localCursor.getString(i2);
                }
                int i3 = localCursor.getColumnIndex("apkPath");
                if (i3 > -1) {
                    localScanRecord.apkPath = localCursor.getString(i3);
                }
                int i4 = localCursor.getColumnIndex("signMd5");
                if (i4 > -1) {
                    localScanRecord.signMd5 = localCursor.getString(i4);
                }
                int i5 = localCursor.getColumnIndex("white");
                if (i5 > -1) {
                    localScanRecord.white = localCursor.getLong(i5);
                }
                int i6 = localCursor.getColumnIndex("adlastTime");
                if (i6 > -1) {
                    localScanRecord.adLastTime = localCursor.getLong(i6);
                }
                int i7 = localCursor.getColumnIndex("prilastTime");
                if (i7 > -1) {
                    localScanRecord.priLastTime = localCursor.getLong(i7);
                }
                int i8 = localCursor.getColumnIndex("antiylastTime");
                if (i8 > -1) {
                    localScanRecord.jaldanoLastTime = localCursor.getLong(i8);
                }
                int i9 = localCursor.getColumnIndex("cloudScanTime");
                if (i9 > -1) {
                    localScanRecord.cloudScanTime = localCursor.getLong(i9);
                }
                int i10 = localCursor.getColumnIndex("cloudCode");
                if (i10 > -1) {
                    localScanRecord.cloudCode = localCursor.getString(i10);
                }
                int i11 = localCursor.getColumnIndex("battery_code");
                if (i11 > -1) {
                    localScanRecord.batteryCode = localCursor.getString(i11);
                }
                int i12 = localCursor.getColumnIndex("localCode");
                if (i12 > -1) {
                    localScanRecord.localCode = localCursor.getString(i12);
                }
                int i13 = localCursor.getColumnIndex("cloudExtStr");
                if (i13 > -1) {
                    localScanRecord.cloudExtStr = localCursor.getString(i13);
                }
                int i14 = localCursor.getColumnIndex("localExtStr");
                if (i14 > -1) {
                    localScanRecord.localExtStr = localCursor.getString(i14);
                }
                int i15 = localCursor.getColumnIndex("detail_time");
                if (i15 > -1) {
                    localScanRecord.detailTime = localCursor.getLong(i15);
                }
                int i16 = localCursor.getColumnIndex("virusName");
                if (i16 > -1) {
                    localScanRecord.virusName = localCursor.getString(i16);
                }
                int i17 = localCursor.getColumnIndex("virusType");
                if (i17 > -1) {
                    localScanRecord.virusType = localCursor.getShort(i17);
                }
                int i18 = localCursor.getColumnIndex("adVer");
                if (i18 > -1) {
                    localScanRecord.adVer = localCursor.getInt(i18);
                }
                int i20 = localCursor.getColumnIndex("jaldanoVer");
                if (i20 > -1) {
                    localScanRecord.jaldanoVer = localCursor.getInt(i20);
                }
                int i22 = localCursor.getColumnIndex("last_scan_install_Time");
                if (i22 > -1) {
                    localScanRecord.lastScanInstallTime = localCursor.getLong(i22);
                }
                int i23 = localCursor.getColumnIndex("installTime");
                if (i23 > -1) {
                    localScanRecord.installTime = localCursor.getLong(i23);
                }
                int i24 = localCursor.getColumnIndex("versionCode");
                if (i24 > -1) {
                    localScanRecord.versionCode = localCursor.getInt(i24);
                }
            }

            if (localCursor == null) {
                return localScanRecord;
            }

            return localScanRecord;
        } catch (Exception e1) {
            return null;
        } finally {
            if (localCursor != null)
                localCursor.close();
        }
    }

    /**
     * Returns every stored record and never null. An empty list can mean either no rows or no
     * usable database.
     */
    public synchronized List<ScanRecord> getAll() {
        if (this.database == null) {
            try {
                this.database = new ScanDbHelper(this.context).getWritableDatabase();
            } catch (Throwable localThrowable) {
            }
        }

        List<ScanRecord> localArrayList = new LinkedList<ScanRecord>();
        if (this.database == null) {
            return localArrayList;
        }

        Cursor localCursor = null;
        try {
            localCursor = this.database.query("scan_data", null, null, null, null, null, null);
            if (localCursor == null) {
                return localArrayList;
            }
            // Column indexes are resolved once for the whole cursor, not per row. An index of -1
            // means the column is absent and the field keeps its default.
            int i1 = localCursor.getColumnIndex("pkgName");
            int i2 = localCursor.getColumnIndex("appName");
            int i3 = localCursor.getColumnIndex("apkPath");
            int i4 = localCursor.getColumnIndex("signMd5");
            int i5 = localCursor.getColumnIndex("white");
            int i6 = localCursor.getColumnIndex("adlastTime");
            int i7 = localCursor.getColumnIndex("prilastTime");
            int i8 = localCursor.getColumnIndex("antiylastTime");
            int i9 = localCursor.getColumnIndex("cloudScanTime");
            int i10 = localCursor.getColumnIndex("cloudCode");
            int i11 = localCursor.getColumnIndex("battery_code");
            int i12 = localCursor.getColumnIndex("localCode");
            int i13 = localCursor.getColumnIndex("cloudExtStr");
            int i14 = localCursor.getColumnIndex("localExtStr");
            int i15 = localCursor.getColumnIndex("detail_time");
            int i16 = localCursor.getColumnIndex("virusName");
            int i17 = localCursor.getColumnIndex("virusType");
            int i18 = localCursor.getColumnIndex("adVer");
            int i19 = localCursor.getColumnIndex("jaldanoVer");
            int i20 = localCursor.getColumnIndex("last_scan_install_Time");
            int i21 = localCursor.getColumnIndex("installTime");
            int i22 = localCursor.getColumnIndex("versionCode");
            while (localCursor.moveToNext()) {
                ScanRecord localScanRecord = new ScanRecord();
                if (i1 > -1) {
                    localScanRecord.pkgName = localCursor.getString(i1);
                }
                if (i2 > -1) {
                    localScanRecord.appName = localCursor.getString(i2);
                }
                if (i3 > -1) {
                    localScanRecord.apkPath = localCursor.getString(i3);
                }
                if (i4 > -1) {
                    localScanRecord.signMd5 = localCursor.getString(i4);
                }
                if (i5 > -1) {
                    localScanRecord.white = localCursor.getLong(i5);
                }
                if (i6 > -1) {
                    localScanRecord.adLastTime = localCursor.getLong(i6);
                }
                if (i7 > -1) {
                    localScanRecord.priLastTime = localCursor.getLong(i7);
                }
                if (i8 > -1) {
                    localScanRecord.jaldanoLastTime = localCursor.getLong(i8);
                }
                if (i9 > -1) {
                    localScanRecord.cloudScanTime = localCursor.getLong(i9);
                }
                if (i10 > -1) {
                    localScanRecord.cloudCode = localCursor.getString(i10);
                }
                if (i11 > -1) {
                    localScanRecord.batteryCode = localCursor.getString(i11);
                }
                if (i12 > -1) {
                    localScanRecord.localCode = localCursor.getString(i12);
                }
                if (i13 > -1) {
                    localScanRecord.cloudExtStr = localCursor.getString(i13);
                }
                if (i14 > -1) {
                    localScanRecord.localExtStr = localCursor.getString(i14);
                }
                if (i15 > -1) {
                    localScanRecord.detailTime = localCursor.getLong(i15);
                }
                if (i16 > -1) {
                    localScanRecord.virusName = localCursor.getString(i16);
                }
                if (i17 > -1) {
                    localScanRecord.virusType = localCursor.getShort(i17);
                }
                if (i18 > -1) {
                    localScanRecord.adVer = localCursor.getInt(i18);
                }
                if (i19 > -1) {
                    localScanRecord.jaldanoVer = localCursor.getInt(i19);
                }
                if (i20 > -1) {
                    localScanRecord.lastScanInstallTime = localCursor.getLong(i20);
                }
                if (i21 > -1) {
                    localScanRecord.installTime = localCursor.getLong(i21);
                }
                if (i22 > -1) {
                    localScanRecord.versionCode = localCursor.getInt(i22);
                }
                localArrayList.add(localScanRecord); }
            localCursor.close();
        }catch(Exception e1){
            if (localCursor != null) {
                try {
                    localCursor.close();
                } catch (Exception e2) {

                }
            }
        }
        return localArrayList;
    }

    /**
     * Only inserts. It never deletes or updates an existing row for the package, so a caller
     * wanting one row per package must delete first. If the database still cannot be opened the
     * record is dropped without notice, and insert errors are swallowed too.
     */
    final synchronized void insertRecord(ScanRecord record) {
        ContentValues localContentValues = new ContentValues();
        if (this.database == null) {
            try {
                this.database = new ScanDbHelper(this.context).getWritableDatabase();
            } catch (Throwable localThrowable) {
            }
        }
        if (this.database != null) {
            localContentValues.put("signMd5", record.signMd5);
            localContentValues.put("appName", record.appName);
            localContentValues.put("pkgName", record.pkgName);
            localContentValues.put("apkPath", record.apkPath);
            localContentValues.put("adlastTime", Long.valueOf(record.adLastTime));
            localContentValues.put("prilastTime", Long.valueOf(record.priLastTime));
            localContentValues.put("antiylastTime", Long.valueOf(record.jaldanoLastTime));
            localContentValues.put("cloudScanTime", Long.valueOf(record.cloudScanTime));
            localContentValues.put("cloudCode", record.cloudCode);
            localContentValues.put("localCode", record.localCode);
            localContentValues.put("cloudExtStr", record.cloudExtStr);
            localContentValues.put("localExtStr", record.localExtStr);
            localContentValues.put("virusName", record.virusName);
            // A virusType of 2 is stored as 4 when escalateVirusType is set; every other value is
            // stored unchanged. The in-memory record keeps 2, so it differs from what a later
            // query returns.
            if ((record.virusType == 2) && (record.escalateVirusType)) {
                localContentValues.put("virusType", Integer.valueOf(4));
            } else {
                localContentValues.put("virusType", Integer.valueOf(record.virusType));
            }
            // adVer is widened to a long for storage, while queries read it back with getInt.
            localContentValues.put("adVer", Long.valueOf(record.adVer));
            localContentValues.put("jaldanoVer", Integer.valueOf(record.jaldanoVer));
            localContentValues.put("battery_code", record.batteryCode);
            localContentValues.put("detail_time", Long.valueOf(record.detailTime));
            localContentValues.put("white", Long.valueOf(record.white));
            localContentValues.put("last_scan_install_Time",
                    Long.valueOf(record.lastScanInstallTime));
            localContentValues.put("installTime", Long.valueOf(record.installTime));
            localContentValues.put("versionCode", Integer.valueOf(record.versionCode));
            try {
                this.database.insert("scan_data", null, localContentValues);
            } catch (Throwable localThrowable1) {
            }
        }
    }

    /**
     * Returns true whenever the delete statement runs, even if no row matched. Returns false only
     * when the database cannot be opened or the delete throws.
     */
    synchronized boolean deleteByPackage(String packageName) {
        if (this.database == null) {
            try {
                this.database = new ScanDbHelper(this.context).getWritableDatabase();
            } catch (Throwable localThrowable) {
            }
        }
        if (this.database == null) {
            return false;
        }
        String str = "pkgName=?";
        String[] arrayOfString = { packageName };
        try {
            this.database.delete("scan_data", str, arrayOfString);
            return true;
        } catch (Exception localException) {

        }
        return false;
    }

    public void onScanRecordUpdated(ScanRecord record) {
    }

    /**
     * Recreates the writer if it is missing, then passes the record on to it.
     */
    public synchronized void saveRecord(ScanRecord record) {
        if (this.writer == null) {
            initWriter();
        }
        this.writer.write(record);
    }
}
