/*
 * Returns UrlCheckResult lists, either queried by browser, range, count and risk category, or
 * filtered from given visited URLs.
 */
package com.drarivik.browser.history;

import java.util.List;

import com.drarivik.risk.cache.RiskCategory;

public interface HistoryQuery {
	List<UrlCheckResult> queryHistory(BrowserType browser,long start, long end, int maxCount, RiskCategory category);
	
	List<UrlCheckResult> filterHistory(List<VisitedUrl> items, BrowsingMode mode, boolean checkCache);
}
