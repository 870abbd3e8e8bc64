/*
 * Creates and migrates the local ad-rule SQLite database and its six tables. A fresh install
 * builds all six in onCreate, while onUpgrade adds the tables an older version lacked and, on
 * crossing version 10, sets two GlobalPref flags. Every CREATE uses if not exists and catches its
 * own errors, so a table that already exists or fails to build does not stop the others.
 * getWritableDatabase recovers from a file that cannot be opened by deleting and recreating it.
 */
package ks.cm.antivirus.adware.rule;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ks.cm.antivirus.filelog.FileLogger;
import ks.cm.antivirus.main.GlobalPref;

public class AdRuleDbHelper extends SQLiteOpenHelper {

	private Context context = null;
	private SQLiteDatabase database = null;

	public AdRuleDbHelper(Context cxt) {
		super(cxt, AdRuleConstants.RULE_DB_NAME, null, AdRuleConstants.RULE_DB_VERSION);
		context = cxt;
	}

	/**
	 * On SQLException the whole file is deleted, discarding every table's rows, and opened once
	 * more, which runs onCreate; if that also fails, the handle from the last successful open, or
	 * null, is returned.
	 */
	@Override
	public SQLiteDatabase getWritableDatabase() {
		synchronized (this) {
			try {
				database = super.getWritableDatabase();
			} catch (SQLException e) {
				try {
					context.deleteDatabase(AdRuleConstants.RULE_DB_NAME);
					database = super.getWritableDatabase();
				} catch (SQLException e1) {
				} catch (Exception e1) {
				}
			} catch (Exception e) {
			}
			return database;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		try {
			// Each create method catches its own exceptions, so this transaction is still marked
			// successful when one CREATE fails.
			db.beginTransaction();

			createApkNotifyTable(db);
			createNotifyPopLogTable(db);
			createNotifyMessTable(db);
			createNotifyAdLogTable(db);
			createCloudRuleBackupTable(db);
			createAdwareDataTable(db);

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	private void createApkNotifyTable(SQLiteDatabase db) {
		StringBuilder builder = new StringBuilder();

		builder.append("CREATE TABLE ").append("if not exists ").append(AdRuleConstants.ADRULE_APK_NOTIFY_TABLE_NAME)
				.append("(");
		// primary_id is assigned by SQLite on insert and no other column is unique, so rows for
		// the same package and notification id can repeat.
		builder.append(AdRuleConstants.COL_APK_NOTIFY_PRIMARY_ID).append(
				" integer primary key autoincrement, ");
		builder.append(AdRuleConstants.COL_APK_NOTIFY_PKGNAME).append(" TEXT ,");
		builder.append(AdRuleConstants.COL_APK_NOTIFY_NOTIFY_ID).append(" INTEGER,");
		builder.append(AdRuleConstants.COL_APK_NOTIFY_NOTIFY_COUNT).append(" INTEGER,");
		builder.append(AdRuleConstants.COL_APK_NOTIFY_STACK_COUNT).append(" INTEGER,");
		builder.append(AdRuleConstants.COL_APK_NOTIFY_BLOCK_COUNT).append(" INTEGER");
		builder.append(")");

		try {
			db.execSQL(builder.toString());
		} catch (Exception e) {
			e.printStackTrace();
			// The success line below is written even after this failure message.
			FileLogger.getInstance().writeLine("createAdNotifyDb " + e.toString());
		}
		FileLogger.getInstance().writeLine("createAdNotifyDb");
	}

	private void createNotifyPopLogTable(SQLiteDatabase db) {
		StringBuilder builder = new StringBuilder();

		builder.append("CREATE TABLE ").append("if not exists ").append(AdRuleConstants.NOTIFY_POP_LOG_TABLE_NAME)
				.append("(");
		builder.append(AdRuleConstants.COL_NOTIFY_ID).append(" INTEGER,");
		builder.append(AdRuleConstants.COL_FROM_PKG).append(" TEXT ,");
		builder.append(AdRuleConstants.COL_NOTIFY_CONTENT).append(" TEXT,");
		builder.append(AdRuleConstants.COL_POP_COUNT).append(" INTEGER");
		builder.append(")");

		try {
			db.execSQL(builder.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		FileLogger.getInstance().writeLine("createNotifyPopDb");
	}

	private void createNotifyMessTable(SQLiteDatabase db) {
		StringBuilder strSQL = new StringBuilder();
		strSQL.append("CREATE TABLE if not exists ").append(AdRuleConstants.NOTIFY_MESS_MANAGER_TABLE_NAME).append("(");
		strSQL.append("ID           INTEGER PRIMARY KEY AUTOINCREMENT,");
		strSQL.append(AdRuleConstants.COL_MESS_PKG).append(" TEXT,");
		strSQL.append(AdRuleConstants.COL_BBLOCK).append(" INTEGER,");
		strSQL.append(AdRuleConstants.COL_BWHITE).append(" INTEGER");
		strSQL.append(")");

		try {
			db.execSQL(strSQL.toString());
		} catch (Exception e) {
			
			FileLogger.getInstance().writeLine("createNotifyManagerTable faild!!\n" + e);
		}
		FileLogger.getInstance().writeLine("createNotifyManagerTable");
	}

	private void createNotifyAdLogTable(SQLiteDatabase db) {
		StringBuilder strSQL = new StringBuilder();
		strSQL.append("CREATE TABLE if not exists ").append(AdRuleConstants.NOTIFY_AD_LOG_TABLE_NAME).append("(");
		strSQL.append("ID           INTEGER PRIMARY KEY AUTOINCREMENT,");
		strSQL.append(AdRuleConstants.COL_AD_NOTICE_PACKAGE).append(" TEXT,");
		strSQL.append(AdRuleConstants.COL_AD_NOTICE_TITLE).append(" TEXT,");
		strSQL.append(AdRuleConstants.COL_AD_NOTICE_CONTENT).append(" TEXT,");
		strSQL.append(AdRuleConstants.COL_AD_NOTICE_TIME).append(" INTEGER");
		strSQL.append(")");

		try {
			db.execSQL(strSQL.toString());
		} catch (Exception e) {
			FileLogger.getInstance().writeLine("createNotifyAdLog faild!!\n" + e);
		}
		FileLogger.getInstance().writeLine("createNotifyAdLog");
	}

	private void createCloudRuleBackupTable(SQLiteDatabase db) {
		StringBuilder strSQL = new StringBuilder();
		strSQL.append("CREATE TABLE if not exists ").append(AdRuleConstants.CLOUDRULE_BACKUP_TABLE_NAME).append("(");
		strSQL.append("ID           INTEGER PRIMARY KEY AUTOINCREMENT,");
		strSQL.append(AdRuleConstants.COL_CLOUDRULE_PACKAGE).append(" TEXT,");
		strSQL.append(AdRuleConstants.COL_CLOUDRULE_TIME).append(" INTEGER");
		strSQL.append(")");

		try {
			db.execSQL(strSQL.toString());
		} catch (Exception e) {
			FileLogger.getInstance().writeLine("createCloudRuleBacakUpPlanTabel faild!!\n" + e);
		}
		FileLogger.getInstance().writeLine("createCloudRuleBacakUpPlanTabel");
	}
	
	private void createAdwareDataTable(SQLiteDatabase db) {
		StringBuilder builder = new StringBuilder();

		builder.append("CREATE TABLE ").append("if not exists ").append(AdRuleConstants.ADWARE_DATA_TABALE_NAME).append("(");
		builder.append(AdRuleConstants.COL_SOURCE_PKG).append(" TEXT,");
		// The declared type LONG gives the column NUMERIC affinity under SQLite's rules, so
		// integer values are kept as integers.
		builder.append(AdRuleConstants.COL_ADWARE_DATA_AD_FLOW).append(" LONG,");
		builder.append(AdRuleConstants.COL_ADWARE_DATA_NOTIFY_POP).append(" INTEGER");
		builder.append(")");

		try {
			db.execSQL(builder.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Checks are cumulative, not else-if: a database at version 5 runs the 6, 7, 8, 9 and 10
		// branches, gaining five tables and both flags.
		if (oldVersion < 3) {
			createApkNotifyTable(db);
		}

		if (oldVersion < 6) {
			createNotifyPopLogTable(db);
		}

		if (oldVersion < 7) {
			createNotifyMessTable(db);
		}

		if (oldVersion < 8) {
			createNotifyAdLogTable(db);
		}

		if (oldVersion < 9) {
			createCloudRuleBackupTable(db);
		}

		if (oldVersion < 10) {
			// Only databases upgraded from below 10 set these flags; a fresh install through
			// onCreate leaves them untouched.
			GlobalPref.getInstance().setNeedUpdateBlockState(true);
			GlobalPref.getInstance().setNeedForceRescanAd(true);
			createAdwareDataTable(db);
		}
	}

}
