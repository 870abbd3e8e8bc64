/*
 * Creates the scan_data table when the database file is first made; callers reach the table
 * through the database objects SQLiteOpenHelper hands out.
 */
package ks.cm.antivirus.neweng.scandb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the scan history database with its single table scan_data.
 */
class ScanDbHelper extends SQLiteOpenHelper {
    static final String DB_NAME = "scan_data.db";

    ScanDbHelper(Context context) {
        // Passing null uses the default cursor factory; version 1 is what SQLiteOpenHelper
        // compares with the stored version to decide whether onUpgrade runs.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes the statement harmless if the table is already there.
        db.execSQL("CREATE TABLE IF NOT EXISTS scan_data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " pkgName TEXT, appName TEXT, apkPath TEXT, signMd5 TEXT, white INTEGER,"
                + " adlastTime INTEGER, prilastTime INTEGER, antiylastTime INTEGER, cloudScanTime INTEGER,"
                + " cloudCode TEXT, battery_code TEXT, localCode TEXT, cloudExtStr TEXT, localExtStr TEXT,"
                + " detail_time INTEGER, virusName TEXT, virusType INTEGER, adVer INTEGER, jaldanoVer INTEGER,"
                + " last_scan_install_Time INTEGER, installTime INTEGER, versionCode INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
