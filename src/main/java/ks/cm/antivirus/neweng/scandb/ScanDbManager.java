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
                    String str2 = localCursor.getString(i4);
                    localScanRecord.signMd5 = str2;
                }
                int i5 = localCursor.getColumnIndex("white");
                if (i5 > -1) {
                    long l15 = localCursor.getLong(i5);
                    localScanRecord.white = l15;
                }
                int i6 = localCursor.getColumnIndex("adlastTime");
                if (i6 > -1) {
                    long l1 = localCursor.getLong(i6);
                    localScanRecord.adLastTime = l1;
                }
                int i7 = localCursor.getColumnIndex("prilastTime");
                if (i7 > -1) {
                    long l2 = localCursor.getLong(i7);
                    localScanRecord.priLastTime = l2;
                }
                int i8 = localCursor.getColumnIndex("antiylastTime");
                if (i8 > -1) {
                    long l3 = localCursor.getLong(i8);
                    localScanRecord.jaldanoLastTime = l3;
                }
                int i9 = localCursor.getColumnIndex("cloudScanTime");
                if (i9 > -1) {
                    long l4 = localCursor.getLong(i9);
                    localScanRecord.cloudScanTime = l4;
                }
                int i10 = localCursor.getColumnIndex("cloudCode");
                if (i10 > -1) {
                    String str3 = localCursor.getString(i10);
                    localScanRecord.cloudCode = str3;
                }
                int i11 = localCursor.getColumnIndex("battery_code");
                if (i11 > -1) {
                    String str4 = localCursor.getString(i11);
                    localScanRecord.batteryCode = str4;
                }
                int i12 = localCursor.getColumnIndex("localCode");
                if (i12 > -1) {
                    String str5 = localCursor.getString(i12);
                    localScanRecord.localCode = str5;
                }
                int i13 = localCursor.getColumnIndex("cloudExtStr");
                if (i13 > -1) {
                    String str6 = localCursor.getString(i13);
                    localScanRecord.cloudExtStr = str6;
                }
                int i14 = localCursor.getColumnIndex("localExtStr");
                if (i14 > -1) {
                    String str7 = localCursor.getString(i14);
                    localScanRecord.localExtStr = str7;
                }
                int i15 = localCursor.getColumnIndex("detail_time");
                if (i15 > -1) {
                    long l5 = localCursor.getLong(i15);
                    localScanRecord.detailTime = l5;
                }
                int i16 = localCursor.getColumnIndex("virusName");
                if (i16 > -1) {
                    String str8 = localCursor.getString(i16);
                    localScanRecord.virusName = str8;
                }
                int i17 = localCursor.getColumnIndex("virusType");
                if (i17 > -1) {
                    short s1 = localCursor.getShort(i17);
                    localScanRecord.virusType = s1;
                }
                int i18 = localCursor.getColumnIndex("adVer");
                if (i18 > -1) {
                    int i19 = localCursor.getInt(i18);
                    localScanRecord.adVer = i19;
                }
                int i20 = localCursor.getColumnIndex("jaldanoVer");
                if (i20 > -1) {
                    int i21 = localCursor.getInt(i20);
                    localScanRecord.jaldanoVer = i21;
                }
                int i22 = localCursor.getColumnIndex("last_scan_install_Time");
                if (i22 > -1) {
                    long l6 = localCursor.getLong(i22);
                    localScanRecord.lastScanInstallTime = l6;
                }
                int i23 = localCursor.getColumnIndex("installTime");
                if (i23 > -1) {
                    long l7 = localCursor.getLong(i23);
                    localScanRecord.installTime = l7;
                }
                int i24 = localCursor.getColumnIndex("versionCode");
                if (i24 > -1) {
                    int i25 = localCursor.getInt(i24);
                    localScanRecord.versionCode = i25;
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
                    String str = localCursor.getString(i1);
                    localScanRecord.pkgName = str;
                }
                if (i2 > -1) {
                    String str = localCursor.getString(i2);
                    localScanRecord.appName = str;
                }
                if (i3 > -1) {
                    String str = localCursor.getString(i3);
                    localScanRecord.apkPath = str;
                }
                if (i4 > -1) {
                    String str = localCursor.getString(i4);
                    localScanRecord.signMd5 = str;
                }
                if (i5 > -1) {
                    long l1 = localCursor.getLong(i5);
                    localScanRecord.white = l1;
                }
                if (i6 > -1) {
                    long l2 = localCursor.getLong(i6);
                    localScanRecord.adLastTime = l2;
                }
                if (i7 > -1) {
                    long l3 = localCursor.getLong(i7);
                    localScanRecord.priLastTime = l3;
                }
                if (i8 > -1) {
                    long l4 = localCursor.getLong(i8);
                    localScanRecord.jaldanoLastTime = l4;
                }
                if (i9 > -1) {
                    long l5 = localCursor.getLong(i9);
                    localScanRecord.cloudScanTime = l5;
                }
                if (i10 > -1) {
                    String str = localCursor.getString(i10);
                    localScanRecord.cloudCode = str;
                }
                if (i11 > -1) {
                    String str = localCursor.getString(i11);
                    localScanRecord.batteryCode = str;
                }
                if (i12 > -1) {
                    String str = localCursor.getString(i12);
                    localScanRecord.localCode = str;
                }
                if (i13 > -1) {
                    String str = localCursor.getString(i13);
                    localScanRecord.cloudExtStr = str;
                }
                if (i14 > -1) {
                    String str = localCursor.getString(i14);
                    localScanRecord.localExtStr = str;
                }
                if (i15 > -1) {
                    long l6 = localCursor.getLong(i15);
                    localScanRecord.detailTime = l6;
                }
                if (i16 > -1) {
                    String str = localCursor.getString(i16);
                    localScanRecord.virusName = str;
                }
                if (i17 > -1) {
                    short s1 = localCursor.getShort(i17);
                    localScanRecord.virusType = s1;
                }
                if (i18 > -1) {
                    int i23 = localCursor.getInt(i18);
                    localScanRecord.adVer = i23;
                }
                if (i19 > -1) {
                    int i25 = localCursor.getInt(i19);
                    localScanRecord.jaldanoVer = i25;
                }
                if (i20 > -1) {
                    long l7 = localCursor.getLong(i20);
                    localScanRecord.lastScanInstallTime = l7;
                }
                if (i21 > -1) {
                    long l8 = localCursor.getLong(i21);
                    localScanRecord.installTime = l8;
                }
                if (i22 > -1) {
                    int i27 = localCursor.getInt(i22);
                    localScanRecord.versionCode = i27;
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
