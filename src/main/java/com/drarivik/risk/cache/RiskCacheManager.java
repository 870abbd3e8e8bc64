/*
 * Implements the risk cache on two SQLite files. One is a domain cache keyed by the MD5 hex of
 * each URL's host; the other is a URL history that stores full sensitive or dangerous URLs. A
 * lazily created singleton owns both helpers and handles. Each query, add and clean call first
 * runs openDatabases, which reopens whatever closeAll released, then works inside a transaction or
 * a cursor query. Write and delete failures are swallowed and rolled back, and query failures
 * yield empty results.
 */
package com.drarivik.risk.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarivik.browser.history.BrowserType;
import com.drarivik.browser.history.UrlCheckResult;
import com.drarivik.browser.history.VisitedUrl;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @see RiskDataSource
 */
public final class RiskCacheManager implements RiskDataSource {

	/**
	 * singleton instance.
	 */
	private static RiskCacheManager instance;

	/**
	 * database controller.
	 */
	private SQLiteDatabase urlDb;

	/**
	 * Handle from domainHelper; it is null before the first open and after closeAll.
	 */
	private SQLiteDatabase domainDb;

	/**
	 * default batch size
	 */
	private final int batchSize = 100;

	/**
	 * application context.
	 */
	private final Context context;

	private UrlHistoryHelper urlHelper;

	private DomainCacheHelper domainHelper;

	private RiskCacheManager(Context context) {
		this.context = context;
		openDatabases();
	}

	/**
	 * Only the context passed on the first call is used; later calls return the same instance
	 * whatever they pass.
	 */
	public static RiskDataSource getInstance(Context context) {
		if (instance == null) {
			instance = new RiskCacheManager(context);
		}
		return instance;
	}

	@Override
	public Map<String, UrlRecord> queryDomains(List<VisitedUrl> urlLis) {
		openDatabases();
		return queryDomainsWhere(buildDomainList(urlLis));
	}

	/**
	 * Builds a SQL IN list of quoted host hashes, such as ('h1','h2'). The indexOf check skips a
	 * hash already in the builder, so two URLs on the same host add only one entry.
	 */
	private String buildDomainList(List<VisitedUrl> urlLis) {
		StringBuilder sqlCmd = new StringBuilder();

		sqlCmd.append("(");
		for (VisitedUrl urlInfo : urlLis) {
			String domain = md5Hash(urlInfo.url);
			if (sqlCmd.indexOf(domain) == -1) {
				sqlCmd.append("'");
				sqlCmd.append(domain);
				sqlCmd.append("',");
			}
		}
		// No entry gives no list. Otherwise this removes the trailing comma left by the last entry.
		if (sqlCmd.length() == 1) {
			return "";
		}
		sqlCmd.deleteCharAt(sqlCmd.length() - 1);
		sqlCmd.append(")");
		return sqlCmd.toString();
	}

	/**
	 * The delete statements run as one transaction. If any statement throws, the transaction is
	 * never marked successful, so endTransaction rolls all of them back, and the error is not
	 * reported to the caller.
	 */
	@Override
	public void cleanExpired(long now, long ttl, long maxExpTime) {
		openDatabases();
		List<String> deleteCmd = domainHelper.buildDeleteStatements(now, ttl, maxExpTime);
		try {
			domainDb.beginTransaction();
			for (String sqlCmd : deleteCmd) {
				domainDb.execSQL(sqlCmd);
			}
			domainDb.setTransactionSuccessful();
		} catch (Throwable e) {
			return;
		} finally {
			domainDb.endTransaction();
		}

		return;
	}

	/**
	 * The fields are reset to null so that the null checks in openDatabases, which each query,
	 * clean and add runs first, will open fresh helpers.
	 */
	public void closeAll() {

		if (null != urlDb) {
			urlDb.close();
			urlDb = null;
		}
		if (null != domainDb) {
			domainDb.close();
			domainDb = null;
		}
		if (null != urlHelper) {
			urlHelper.close();
			urlHelper = null;
		}
		if (null != domainHelper) {
			domainHelper.close();
			domainHelper = null;
		}
	}

	// --------------------
	// 向缓存添加
	// --------------------
	@Override
	public void addDomains(List<UrlCheckResult> urlCheckResultList) {
		openDatabases();
		insertDomainRows(urlCheckResultList);
	}

	@Override
	public void addUrls(List<UrlCheckResult> urlCheckResultList) {
		openDatabases();
		insertUrlRows(urlCheckResultList);
	}

	/**
	 * open databases.
	 */
	private void openDatabases() {
		// A null handle from getWritableDatabase is turned into an exception. closeAll then
		// releases both files, and the caller sees the failure instead of later queries meeting a
		// null handle.
		if (urlDb == null && urlHelper == null) {
			try {
				urlHelper = new UrlHistoryHelper(context);
				urlDb = urlHelper.getWritableDatabase();
				if (urlDb == null) {
					throw new NullPointerException();
				}
			} catch (Exception e) {
				closeAll();
				throw e;
			}
		}
		if (domainDb == null && domainHelper == null) {
			try {
				domainHelper = new DomainCacheHelper(context);
				domainDb = domainHelper.getWritableDatabase();
				if (domainDb == null) {
					throw new NullPointerException();
				}
			} catch (Exception e) {
				closeAll();
				throw e;
			}
		}
	}

	/**
	 * Get host of url
	 * 
	 * @param url
	 *            Url for extracting
	 * @return String of host
	 */
	public static String extractHost(String url) {
		String host = "";

		if (url != null && url.length() != 0) {
			// Extract host url by removing protocol if url contains protocol
			// identifier
			int hostStart = url.indexOf("//");
			if (hostStart == -1) {
				hostStart = 0;
			} else {
				hostStart += 2;
			}

			// Get url length by removing path
			int hostEnd = url.indexOf('/', hostStart);

			if (hostEnd < 0) {
				hostEnd = url.length();
			}

			// Strip the port number if the url has one
			int colon = url.indexOf(':', hostStart);
			if (colon > 0 && colon < hostEnd) {
				hostEnd = colon;
			}

			// Get host from url
			host = url.substring(hostStart, hostEnd);
		}
		return host;
	}

	/**
	 * The result is null for an empty list string. If the query fails, it is an empty HashMap, so
	 * callers must handle both.
	 */
	private Map<String, UrlRecord> queryDomainsWhere(String urlLis) {
		if (urlLis.equals("")) {
			return null;
		}

		Cursor cursor = null;

		Map<String, UrlRecord> urlSet = null;
		try {
			// Yields a condition such as domain in ('h1','h2'), where the list comes from
			// buildDomainList.
			String where = "domain" + " in " + urlLis;
			cursor = domainDb.query("domain_info", null, where, null, null, null, null);
			urlSet = readDomainRows(cursor);
		} catch (Exception e) {
			urlSet = new HashMap<String, UrlRecord>();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return urlSet;
	}

	/**
	 * Keeps one row per host hash, because CONFLICT_REPLACE overwrites an earlier row for the same
	 * host. url_type stores result.urlType when the result is flagged and result.urlCategory
	 * otherwise, so both kinds of code share this column. The whole batch commits together or, on
	 * any error, rolls back.
	 */
	private void insertDomainRows(List<UrlCheckResult> urlLis) {
		try {
			domainDb.beginTransaction();
			for (UrlCheckResult result : urlLis) {
				ContentValues values = new ContentValues();
				values.put("domain", md5Hash(result.url));
				values.put("url_type", result.flagged ? result.urlType.value : result.urlCategory
						.value);
				values.put("fish_type", result.fishType.value);
				values.put("last_query_time", result.lastQueryTime);
				domainDb.insertWithOnConflict("domain_info", null, values,
						SQLiteDatabase.CONFLICT_REPLACE);
			}
			domainDb.setTransactionSuccessful();
		} catch (Throwable e) {
			return;
		} finally {
			domainDb.endTransaction();
		}
	}

	/**
	 * Only URLs whose category is sensitive or whose fish type is dangerous are stored. This is a
	 * plain insert, so checking the same URL again adds another row rather than replacing one.
	 */
	private void insertUrlRows(List<UrlCheckResult> urlLis) {
		try {
			urlDb.beginTransaction();

			for (UrlCheckResult result : urlLis) {
				if (!result.urlCategory.isSensitive() && !result.fishType.isDangerous()) {
					// should not cache this
					continue;
				}
				ContentValues values = new ContentValues();
				values.put("url", result.url);
				values.put("url_type", result.urlCategory.value);
				values.put("fish_type", result.fishType.value);
				values.put("agent", result.agent);
				values.put("title", result.title);
				values.put("last_query_time", result.lastQueryTime);
				urlDb.insert("url_info", null, values);
			}

			urlDb.setTransactionSuccessful();
		} catch (Throwable e) {
			return;
		} finally {
			urlDb.endTransaction();
		}
	}

	/**
	 * Writes two lowercase hex digits per byte and zero-pads single digits. For example, byte 0x0A
	 * gives "0a", and a 16-byte MD5 digest gives 32 characters.
	 */
	private static String toHex(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; ++i) {
			String s = Integer.toHexString(0xFF & bytes[i]);
			if (s.length() == 1) {
				sb.append("0").append(s);
			} else {
				sb.append(s);
			}
		}
		return sb.toString();
	}

	/**
	 * Hashes only the host, so all URLs on one host share a key. If MessageDigest throws, the
	 * plain host is returned unhashed. getBytes uses the platform default charset.
	 */
	public static String md5Hash(String url) {
		String result = extractHost(url);
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(result.getBytes());
			result = toHex(digest.digest());
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Passes no callback, so executeUrlQuery returns every matching row in one list.
	 */
	@Override
	public List<UrlRecord> queryUrls(BrowserType browser, long startTime,
			long endTime, int maxCount, RiskCategory category) {
		openDatabases();
		String sqlCmd = urlHelper.buildQuerySql(browser, startTime, endTime,
				maxCount, category);

		return executeUrlQuery(sqlCmd, null);
	}

	/**
	 * The map key and the url field both hold the stored host hash, not a URL. cachedTime is
	 * copied from last_query_time, because the table keeps only that one time column.
	 */
	private Map<String, UrlRecord> readDomainRows(Cursor cursor) {
		Map<String, UrlRecord> urlSet = new HashMap<String, UrlRecord>();
		if (hasRows(cursor)) {
			int urlIndex = cursor.getColumnIndex("domain");
			int urlTypeIndex = cursor.getColumnIndex("url_type");
			int fishTypeIndex = cursor.getColumnIndex("fish_type");
			int lastQueryIndex = cursor.getColumnIndex("last_query_time");

			while (cursor.moveToNext()) {
				UrlRecord urlRecord = new UrlRecord();
				urlRecord.url = cursor.getString(urlIndex);
				urlRecord.urlType = cursor.getInt(urlTypeIndex);
				urlRecord.fishType = cursor.getInt(fishTypeIndex);
				urlRecord.lastQueryTime = cursor.getLong(lastQueryIndex);
				urlRecord.cachedTime = urlRecord.lastQueryTime;
				urlSet.put(urlRecord.url, urlRecord);
			}

		}
		return urlSet;
	}

	/**
	 * Works in two modes. With a callback, rows are handed over in batches of batchSize and the
	 * returned list ends up empty; for example, 250 rows give batches of 100, 100 and 50, then
	 * onFinished(250). Without a callback, all rows are returned. An exception while reading is
	 * swallowed, and the rows gathered so far are returned.
	 */
	private List<UrlRecord> executeUrlQuery(String sqlCmd,
			QueryCallback callback) {
		Cursor cursor = null;
		List<UrlRecord> urlSet = new ArrayList<UrlRecord>();
		try {
			cursor = urlDb.rawQuery(sqlCmd, null);

			if (!hasRows(cursor)) {
				if (callback == null) {
					return urlSet;
				}
				// After onError the method does not return, so an empty result with a callback
				// goes on to report onFinished(0).
				callback.onError(new Exception("No content in DB"));
			}

            int itemCount = 0;
            int urlIndex = cursor.getColumnIndex("url");
            int agentIndex = cursor.getColumnIndex("agent");
            int lastQueryIndex = cursor.getColumnIndex("last_query_time");
            int urlTypeIndex = cursor.getColumnIndex("url_type");
            int fishTypeIndex = cursor.getColumnIndex("fish_type");
            int titleIndex = cursor.getColumnIndex("title");

			while (cursor.moveToNext()) {
				UrlRecord urlRecord = new UrlRecord();
				urlRecord.url = cursor.getString(urlIndex);
				urlRecord.agent = cursor.getString(agentIndex);
				urlRecord.lastQueryTime = cursor.getLong(lastQueryIndex);
				urlRecord.urlType = cursor.getInt(urlTypeIndex);
				urlRecord.fishType = cursor.getInt(fishTypeIndex);
				urlRecord.title = cursor.getString(titleIndex);

				urlSet.add(urlRecord);

				if (urlSet.size() == batchSize && callback != null) {
					callback.onBatch(urlSet);
					itemCount += urlSet.size();
					// The same list object is cleared and reused after each batch, so a callback
					// that holds on to the list it was given sees it emptied.
					urlSet.clear();
				}
			}

			if (urlSet.size() > 0 && callback != null) {
				callback.onBatch(urlSet);
				itemCount += urlSet.size();
				urlSet.clear();
			}

			if (callback != null) {
				callback.onFinished(itemCount);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					// ignore
				}
			}
		}

		return urlSet;
	}

	/**
	 * A null cursor, or an exception from getCount, counts as having no rows.
	 */
	private boolean hasRows(Cursor cursor) {
		try {
			if (cursor != null && cursor.getCount() > 0) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
}
