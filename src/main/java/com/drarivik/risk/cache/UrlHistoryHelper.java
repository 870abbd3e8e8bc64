/*
 * Manages the SQLite file for full URL history. onCreate builds url_info with two indexes and a
 * version table. buildQuerySql composes the SELECT that RiskCacheManager runs, adding time-range,
 * category, browser-agent and row-limit filters in that order. Opening goes through the overridden
 * getWritableDatabase, which deletes the file and retries once when opening throws an
 * SQLException.
 */
package com.drarivik.risk.cache;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drarivik.browser.history.BrowserType;
import com.drarivik.browser.history.FishType;
import com.drarivik.browser.history.UrlType;
import com.drarivik.utils.log.DebugMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 完整URL缓存的帮助类
 */
final class UrlHistoryHelper extends SQLiteOpenHelper {

	private static final String TAG = "RiskyUrlHistoryDBHelper";

	private static final int VERSION = 1;

	private static final String DB_NAME = "common_ruh_ua.db";

	/**
	 * Last handle from super.getWritableDatabase. It is returned again if a later reopen fails,
	 * and it is null if no open ever succeeded.
	 */
	private SQLiteDatabase database;

	/**
	 * Kept so the damaged database file can be deleted by name.
	 */
	private Context mContext;

	public UrlHistoryHelper(Context context) {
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
	 * Runs only from onCreate, on a new file. A failure is logged and not rethrown, and the
	 * transaction is closed in finally either way.
	 */
	private void createTables(SQLiteDatabase db) {
		try {
			DebugMode.info(TAG, "[createDB]Start url history");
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
	 * The table is listed before its indexes because CREATE INDEX needs the table to exist. The
	 * indexes lack IF NOT EXISTS, so this list relies on running only against a newly created
	 * file.
	 */
	public List<String> buildCreateStatements() {
		List<String> createCmd = new ArrayList<String>();
		StringBuilder sqlCmd = new StringBuilder();

		// create url table
		sqlCmd.append("CREATE TABLE IF NOT EXISTS ");
		sqlCmd.append("url_info");
		sqlCmd.append(" (");
		sqlCmd.append("id INT AUTO_INCREMENT PRIMARY KEY,");
		sqlCmd.append("url TEXT,");
		sqlCmd.append("agent TEXT,");
		sqlCmd.append("last_query_time BIGINT,");
		sqlCmd.append("title TEXT,");
		sqlCmd.append("url_type INTEGER,");
		sqlCmd.append("fish_type INTEGER");
		sqlCmd.append(")");

		createCmd.add(sqlCmd.toString());

		sqlCmd.delete(0, sqlCmd.length());
		sqlCmd.append("CREATE INDEX ");
		sqlCmd.append("idx_url_type");
		sqlCmd.append(" ON ");
		sqlCmd.append("url_info");
		sqlCmd.append(" (");
		sqlCmd.append("url_type");
		sqlCmd.append(")");
		createCmd.add(sqlCmd.toString());
		sqlCmd.delete(0, sqlCmd.length());
		sqlCmd.append("CREATE INDEX ");
		sqlCmd.append("idx_fish_type");
		sqlCmd.append(" ON ");
		sqlCmd.append("url_info");
		sqlCmd.append(" (");
		sqlCmd.append("fish_type");
		sqlCmd.append(")");
		createCmd.add(sqlCmd.toString());

		sqlCmd.delete(0, sqlCmd.length());
		sqlCmd.append("CREATE TABLE IF NOT EXISTS ");
		sqlCmd.append("url_info_version");
		sqlCmd.append(" (");
		sqlCmd.append("version INTEGER");
		sqlCmd.append(")");
		createCmd.add(sqlCmd.toString());

		return createCmd;
	}

	/**
	 * Starts from an unfiltered select of all url_info columns and lets appendFilters add
	 * conditions.
	 */
	public String buildQuerySql(BrowserType browser, long startTime,
			long endTime, int maxCount, RiskCategory category) {
		return appendFilters(browser, "SELECT * FROM url_info", startTime,
				endTime, maxCount, category);
	}

	/**
	 * Zero for startTime or endTime means that bound is not applied, and maxCount <= 0 means no
	 * LIMIT. For example, (All, 0, 500, 20, ALL) gives "SELECT * FROM url_info WHERE
	 * last_query_time <= 500 LIMIT 20".
	 */
	private String appendFilters(BrowserType browser, String sqlCmd,
			long startTime, long endTime, int maxCount,
			RiskCategory category) {
		// filter by last query time
		if (startTime != 0) {
			sqlCmd += " WHERE last_query_time >= " + startTime;
		}
		if (endTime != 0) {
			// Each connector is worked out from the text built so far: WHERE for the first
			// condition and AND for every later one.
			String connector = sqlCmd.contains("WHERE") ? " AND " : " WHERE ";
			sqlCmd += (connector + "last_query_time <= " + endTime);
		}

		String connector = sqlCmd.contains("WHERE") ? " AND " : " WHERE ";
		// filter by risk category
		if (category != RiskCategory.ALL) {
			sqlCmd += (connector + buildCategoryClause(category));
		}

		connector = sqlCmd.contains("WHERE") ? " AND " : " WHERE ";
		// filter by agent
		if (browser != BrowserType.All) {
			// The browser's package name is placed between quotes straight into the SQL. It is
			// compared with the agent column that insertUrlRows fills.
			sqlCmd += (connector + "agent = '" + browser.getPackageName()
					+ "'");
		}

		// limit page size
		if (maxCount > 0) {
			// LIMIT has to follow every WHERE condition, so it is appended last.
			sqlCmd += (" LIMIT " + maxCount);
		}

		DebugMode.verbose(TAG, "[RiskyUrlDBManager]getQueryRiskyUrlSqlCmdImp sqlCmd:"
				+ sqlCmd);
		return sqlCmd;
	}

	/**
	 * FISHING matches fish_type against either the BLACK or the WEAK_BLACK value. XXX, FINANCIAL,
	 * MEDICAL and SHELLSHOCK compare url_type with their UrlType code, and NONE keeps the default
	 * UrlType.UNDEFINED. ALL never reaches here, because appendFilters skips the category filter
	 * for it.
	 */
	private String buildCategoryClause(RiskCategory category) {
		UrlType value = UrlType.UNDEFINED;
		if (category == RiskCategory.XXX) {
			value = UrlType.XXX_PAGE;
		} else if (category == RiskCategory.FISHING) {
			// parenthesized so the OR stays within the other AND filters
			return "(fish_type = " + FishType.BLACK.value + " OR "
					+ "fish_type = " + FishType.WEAK_BLACK.value + ")";
		} else if (category == RiskCategory.FINANCIAL) {
			value = UrlType.FINANCIAL;
		} else if (category == RiskCategory.MEDICAL) {
			value = UrlType.MEDICAL;
		} else if (category == RiskCategory.SHELLSHOCK) {
			value = UrlType.SHELLSHOCK;
		}
		return "url_type = " + value.value;
	}

	/**
	 * An SQLException is treated as a damaged file: the file is deleted and opening is retried
	 * once. Other failures, or a failed retry, are swallowed and the stored field is returned,
	 * which may be null.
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
