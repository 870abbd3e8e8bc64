/*
 * Defines the schema of the rule database and builds it when the file is first created: onCreate
 * makes four tables in one transaction, and onUpgrade, run when a file's stored version is below
 * 3, only adds t_bLog if it is missing. t_mRule and t_pRule are keyed by signature digest, while
 * t_bLog and t_aRule use autoincrement ids.
 */
package ks.cm.antivirus.defend;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DefendDbHelper extends SQLiteOpenHelper {
	final DefendDatabase owner;

	private void createMRuleTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE if not exists ");
		sb.append("t_mRule");
		sb.append("(");
		sb.append("pkgSignMD5   TEXT PRIMARY KEY,");
		sb.append("pkgName      TEXT,");
		sb.append("enable       INTEGER,");
		sb.append("rule         TEXT,");
		sb.append("silentmode   INTEGER");
		sb.append(")");
		db.execSQL(sb.toString());
	}

	private void createBLogTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE if not exists ");
		sb.append("t_bLog");
		sb.append("(");
		sb.append("id   \t\tINTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("pkg\t        TEXT,");
		sb.append("reason       INTEGER,");
		sb.append("action       TEXT,");
		sb.append("log\t        TEXT,");
		sb.append("time\t        INTEGER");
		sb.append(")");
		db.execSQL(sb.toString());
	}

	private void createPRuleTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE if not exists ");
		sb.append("t_pRule");
		sb.append("(");
		sb.append("pkgSignMD5   TEXT PRIMARY KEY,");
		sb.append("pkgName      TEXT,");
		sb.append("enable       INTEGER,");
		sb.append("rule         TEXT");
		sb.append(")");
		db.execSQL(sb.toString());
	}

    private void createARuleTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE if not exists ");
        sb.append("t_aRule");
        sb.append("(");
        sb.append("id           INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("pkgName      TEXT,");
        sb.append("enable       INTEGER,");
        sb.append("rule         TEXT");
        sb.append(")");
        db.execSQL(sb.toString());
    }
	/**
	 * SQLiteOpenHelper compares version 3 with the version stored in the file to choose between
	 * onCreate and onUpgrade.
	 */
	DefendDbHelper(DefendDatabase db, Context context) {
		super(context, "kingsoft_duba_defend.db", null,
				3);
		owner = db;
	}

	/**
	 * If any CREATE statement throws, the error is printed and endTransaction runs without the
	 * success mark, rolling back this transaction's table creation.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			createMRuleTable(db);
			createBLogTable(db);
			createPRuleTable(db);
			createARuleTable(db);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	/**
	 * Rows in the other tables are left as they are; with if not exists this does nothing on files
	 * that already have t_bLog.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		createBLogTable(db);
	}
}
