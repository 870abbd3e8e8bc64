/*
 * Counts and checks browsing history per browser type through one lazily created instance.
 * hasHistory asks the HistoryQuery from UrlRiskQueryMgr for a single result, while countHistory
 * reads the browser's history content provider directly through queryCount. The All type sums
 * Chrome, AndroidBrowser and CN_THIRD_PARTY_BROWSER, and the last of these always counts zero.
 */
package com.drarivik.browser.history;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

import com.drarivik.risk.cache.RiskCategory;

import ks.cm.antivirus.common.util.BrowserHelper;
import ks.cm.antivirus.common.util.DefaultBrowser;
import ks.cm.antivirus.common.util.MiuiUtils;
import ks.cm.antivirus.utils.ContentResolverHelper;

public class BrowserHistoryCounter implements HistoryCounter{
	
	private static BrowserHistoryCounter instance = null;
	private final Context context;
	private final HistoryQuery historyQuery;
	@SuppressWarnings("unused")
	private final int minCount = 64;
	private final int queueCapacity = 192;
	/**
	 * Evaluates to 256: queueCapacity 192 plus minCount 64.
	 */
	private final int maxCount = queueCapacity + minCount;
	@SuppressWarnings("unused")
	private boolean ready = false;
	
	@SuppressWarnings("unused")
	private final BrowserType browserType;
	@SuppressWarnings("unused")
	private final ArrayBlockingQueue<VisitedUrl> pendingUrls 
	= new ArrayBlockingQueue<VisitedUrl>(queueCapacity);
	private List<BrowserType> allowedBrowsers = null;
	@SuppressWarnings("unused")
	private int counter = 0;
	
	
	/**
	 * Synchronized so that concurrent first calls build only one instance; later calls ignore
	 * appContext. If the constructor throws, instance stays null and the next call tries again.
	 */
	public static synchronized HistoryCounter getInstance (Context appContext) throws NoSuchAlgorithmException{
		if(instance == null) 
			instance = new BrowserHistoryCounter(appContext);			
		
		return instance;
	}
	private BrowserHistoryCounter(Context appContext) throws NoSuchAlgorithmException {
		
		super();
		context = appContext;
		historyQuery = UrlRiskQueryMgr.getInstance(appContext);
		browserType = BrowserType.fromPackages(BrowserHelper.getInstalledBrowsers());
		allowedBrowsers = DefaultBrowser.getInstalledBrowsers(appContext);
	}
	
	/**
	 * When this is true, countHistory returns 0 for the Android browser without querying.
	 */
	private static boolean isRestrictedDevice(){
		return MiuiUtils.isMiuiDevice() || MiuiUtils.isMiuiV5();
	}
	
	@Override
	public boolean hasHistory(BrowserType browser){
		
		// Requests at most one result across RiskCategory.ALL, so any single match is enough to
		// report history.
		List<UrlCheckResult> results = historyQuery.queryHistory(
				browser, 0, 0, 1, RiskCategory.ALL);
		if(results.size() > 0)
			return true;		
		return false;
	}
	
	@Override
	public int countHistory(BrowserType browser){
		int count = 0;
		// Each recursive call passes a concrete type, so the recursion stops after one level.
		if(browser == BrowserType.All){
			count = countHistory(BrowserType.Chrome) + countHistory(BrowserType.AndroidBrowser) 
					+ countHistory(BrowserType.CN_THIRD_PARTY_BROWSER);
			return count;
		}
		if(browser == BrowserType.CN_THIRD_PARTY_BROWSER)
			return zeroCount();
		long start = System.currentTimeMillis();
		Uri uri = null;
		final String selection;
		// matchesChrome is also true for All, but All has already returned above.
		if(browser.matchesChrome()){
			uri = BrowserHelper.getChromeHistoryUri();
		} else {
			uri = BrowserHelper.getHistoryUri();
		}
		// A URI whose text contains "history" is queried unfiltered; otherwise rows with a nonzero
		// bookmark column are excluded.
		if(uri.toString().contains("history")){
			selection = null;
		} else {
			selection = "bookmark = 0";
		}
		if(browser.matchesAndroidBrowser()){
			if( isRestrictedDevice() )
				return 0;
			count = queryCount(uri, selection, null, true);
			// A failed query (-1) counts 0, as in the Chrome branch.
			if(count == -1)
				count = 0;

		} else if(browser.matchesChrome()){
			final int highestId, lowestId;
			
			// Chrome: the count is derived from the highest and lowest _id
			highestId = queryCount(uri, selection, "_id DESC LIMIT 1", false);
			lowestId = queryCount(uri, selection, "_id ASC LIMIT 1", false);
			if(highestId != -1 && lowestId != -1)
				count = highestId == 0 && lowestId == 0 ? 0 : highestId - lowestId + 1;
		}
		
		return count;
	}	
	/**
	 * Returns the row count when countRows is set, otherwise the first column of the first row;
	 * -1 on error.
	 */
	private int queryCount(Uri uri, String selection, String orderClause, boolean countRows) {
		int count = -1;
		ContentProviderClient client = null;
		Cursor cursor = null;
		try {
			// Any exception from acquiring the client or querying makes the result -1.
			client = ContentResolverHelper.acquireClient(
					context.getContentResolver(), uri); 
			cursor = client.query(uri, new String[] {"_id"}, selection, null, orderClause);
 		
			// A null or empty cursor gives 0, which keeps "no rows" apart from a failure.
			if(cursor != null && cursor.moveToFirst()){
				if(countRows)
					count = cursor.getCount();
				else
					count = cursor.getColumnCount() > 0 ? cursor.getInt(0) : 0;
			} else {
				count = 0;
			}
		} catch(Exception e){
			count = -1;
		} finally {
			
			// Closing is wrapped so that a failure there still releases the client in the inner
			// finally.
			try {
				if(cursor != null){
					cursor.close();
				}
				
			} catch(Exception e){
			} finally {
				if(client != null)
					client.release();
			}
		}
		return count;
	}
	private int zeroCount(){
		return 0;
	}
}
