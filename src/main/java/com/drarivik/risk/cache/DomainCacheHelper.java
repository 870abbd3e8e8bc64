/*
 * Manages the SQLite file that caches risk results per domain. On first creation, onCreate builds
 * the domain_info table keyed by hashed host, two indexes and a version table in one transaction.
 * buildDeleteStatements produces the expiry DELETE statements that RiskCacheManager runs. Opening
 * goes through the overridden getWritableDatabase, which deletes the file and tries once more when
 * opening throws an SQLException.
 */
package com.drarivik.risk.cache;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drarivik.utils.log.DebugMode;

import java.util.ArrayList;
import java.util.List;

/** package */
final class DomainCacheHelper extends SQLiteOpenHelper {

	private static final String TAG = "RiskyDomainCacheDBHelper";

	private static final int VERSION = 1;

	private static final String DB_NAME = "common_rdc_ua.db";

	/**
	 * Last handle obtained from super.getWritableDatabase. It is kept across calls, so a failed
	 * reopen returns the previous handle, or null if none was ever opened.
	 */
	private SQLiteDatabase database;

	/**
	 * Kept so getWritableDatabase can delete the database file by name when opening fails.
	 */
	private Context mContext;

	public DomainCacheHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// for upgrade.
	}

	/**
	 * Runs from onCreate, so only on a newly created file. All statements share one transaction. A
	 * failure is logged and not rethrown, and endTransaction in finally closes the transaction
	 * whether or not it was marked successful.
	 */
	private void createTables(SQLiteDatabase db) {
		try {
			DebugMode.info(TAG, "[createDB]Start url cache");
			List<String> createCmd = buildCreateStatements();
			db.beginTransaction();
			for (String sqlCmd : createCmd) {
				db.execSQL(sqlCmd);
			}
			db.setTransactionSuccessful();
			DebugMode.info(TAG, "[createDB]SUCCESS " + db.getPath());
		} catch (Throwable e) {
			DebugMode.info(TAG, "[createDB]fail, e:" + e.toString());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Order matters: the table must exist before the indexes built on it. The indexes use plain
	 * CREATE INDEX without IF NOT EXISTS, which works because this list only runs from onCreate on
	 * a new file.
	 */
	private List<String> buildCreateStatements() {
		List<String> createCmd = new ArrayList<String>();
		StringBuilder sqlCmd = new StringBuilder();

		// create domain table
		sqlCmd.append("CREATE TABLE IF NOT EXISTS ");
		sqlCmd.append("domain_info");
		sqlCmd.append(" (");
		sqlCmd.append("domain TEXT PRIMARY KEY,");
		sqlCmd.append("last_query_time BIGINT,");
		sqlCmd.append("url_type INTEGER,");
		sqlCmd.append("fish_type INTEGER");
		sqlCmd.append(")");
		createCmd.add(sqlCmd.toString());

		// The builder is shared by all statements, so it is emptied before each new one to keep
		// earlier text from carrying over.
		sqlCmd.delete(0, sqlCmd.length());
		sqlCmd.append("CREATE INDEX ");
		sqlCmd.append("idx_url_type");
		sqlCmd.append(" ON ");
		sqlCmd.append("domain_info");
		sqlCmd.append(" (");
		sqlCmd.append("url_type");
		sqlCmd.append(")");
		createCmd.add(sqlCmd.toString());
		sqlCmd.delete(0, sqlCmd.length());
		sqlCmd.append("CREATE INDEX ");
		sqlCmd.append("idx_fish_type");
		sqlCmd.append(" ON ");
		sqlCmd.append("domain_info");
		sqlCmd.append(" (");
		sqlCmd.append("fish_type");
		sqlCmd.append(")");
		createCmd.add(sqlCmd.toString());

		sqlCmd.delete(0, sqlCmd.length());
		sqlCmd.append("CREATE TABLE IF NOT EXISTS ");
		sqlCmd.append("domain_info_version");
		sqlCmd.append(" (");
		sqlCmd.append("version INTEGER");
		sqlCmd.append(")");
		createCmd.add(sqlCmd.toString());

		return createCmd;
	}

	/**
	 * Both statements drop rows older than now - ttl, one for url_type 1 and one for
	 * url_type 0. For example, 10000 and 3000 give "< 7000". Rows of other types are kept.
	 */
	public List<String> buildDeleteStatements(long now, long ttl,
			long maxExpTime) {
		List<String> deleteCmd = new ArrayList<String>();
		StringBuilder sqlCmd = new StringBuilder();

		// delete expired domain rows
		sqlCmd.append("DELETE FROM ");
		sqlCmd.append("domain_info");
		sqlCmd.append(" WHERE ");
		sqlCmd.append("url_type");
		sqlCmd.append(" = 1 AND ");
		sqlCmd.append("last_query_time");
		sqlCmd.append(" < ");
		sqlCmd.append(now - ttl);
		deleteCmd.add(sqlCmd.toString());

		sqlCmd.delete(0, sqlCmd.length());
		sqlCmd.append("DELETE FROM ");
		sqlCmd.append("domain_info");
		sqlCmd.append(" WHERE ");
		sqlCmd.append("url_type");
		sqlCmd.append(" = 0 AND ");
		sqlCmd.append("last_query_time");
		sqlCmd.append(" < ");
		sqlCmd.append(now - ttl);
		deleteCmd.add(sqlCmd.toString());

		return deleteCmd;
	}

	/**
	 * An SQLException is treated as a damaged file: the file is deleted and opening is retried
	 * once. Any other failure, or a failed retry, is swallowed and the stored field is returned,
	 * so callers must check for null.
	 */
	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		try {
			database = super.getWritableDatabase();
		} catch (SQLException e) {
			try {
				// delete the illegitimate db file.
				mContext.deleteDatabase(DB_NAME);
				// re-try
				database = super.getWritableDatabase();
			} catch (SQLException e2) {
			} catch (Exception e2) {
			}
		} catch (Exception e) {
		}
		return database;
	}
}
