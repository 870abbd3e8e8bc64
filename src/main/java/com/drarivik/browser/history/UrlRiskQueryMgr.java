/*
 * Classifies visited URLs by page type and verdict. filterHistory resets cloudDisabled and calls
 * lookupWithCache, which first reads records from the local cache keyed by the MD5 hash of each
 * URL. Fresh hits are answered from the cache, while misses and stale hits go to queryRemote.
 * queryRemote classifies them, runs applyPrivacyFilter and writes the results back to the store.
 * Every access to the shared store from lookupWithCache and queryRemote happens under this
 * object's lock, and queryHistory reads earlier results back from the same store.
 */
package com.drarivik.browser.history;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.drarivik.risk.cache.RiskCacheManager;
import com.drarivik.risk.cache.RiskCategory;
import com.drarivik.risk.cache.RiskDataSource;
import com.drarivik.risk.cache.UrlRecord;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ks.cm.antivirus.common.util.BrowserHelper;
import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.privacy.observer.HistoryEntry;
import ks.cm.antivirus.privacy.observer.SearchSuggestionReader;
import ks.cm.antivirus.privacy.observer.SensitiveCategory;

public class UrlRiskQueryMgr implements HistoryQuery {
	
	private static UrlRiskQueryMgr instance = null;
	
	private final Context context;	 
	private final UrlClassifier dataSource;
	private final RiskDataSource resultStore; 
	
	private boolean cloudDisabled = false;
	
	/**
	 * 7 days in milliseconds, 604,800,000, which still fits in int arithmetic before widening to
	 * long.
	 */
	private final long normalPageTtl = 7 * 24 * 3600 * 1000;
	/**
	 * 1 day in milliseconds, 86,400,000.
	 */
	private final long riskyPageTtl = 24 * 3600 * 1000;
	
	private final String threadName = "RiskyUrlQueryMgr:query_thread";
	
	private Handler handler = null;
	private HandlerThread handlerThread = null;
	
	/**
	 * Any NoSuchAlgorithmException raised here passes out through getInstance.
	 */
	private UrlRiskQueryMgr(Context context) throws NoSuchAlgorithmException {
		this.context = context;
		dataSource = UrlAuthClient.create(context);
		resultStore = RiskCacheManager.getInstance(context);
		BrowserHelper.initBrowsers(this.context);
	}
	
	/**
	 * Only the context from the first successful call is kept; later arguments are ignored.
	 */
	public synchronized static HistoryQuery getInstance(Context context) throws NoSuchAlgorithmException {
		if (instance == null) {
			instance = new UrlRiskQueryMgr(context); 
		}
		
		return instance;
	}
	
	
	/**
	 * Bank and Shopping both become FINANCIAL, and any category not listed becomes NORMAL_PAGE.
	 * Unknown becomes UNDEFINED, which isStale always treats as stale.
	 */
	private static UrlType categoryToPageType(WebCategory category) {
		UrlType type = null;
		switch (category) {
		case Porn:
			type = UrlType.XXX_PAGE;
			break;
		case Bank:
		case Shopping:
			type = UrlType.FINANCIAL;
			break;
		case Medical_Male:
		case Medical_Female:
		case Medical_Reproduction:
			type = UrlType.MEDICAL;
			break;
		case Shellshock:
			type = UrlType.SHELLSHOCK;
			break;
		case Unknown:
			type = UrlType.UNDEFINED;
			break;
		default:
			type = UrlType.NORMAL_PAGE;
			break;
		}
		
		return type;
	}
	
	/**
	 * Turns a numeric score into a verdict; for example, 2 gives WEAK_BLACK, and any code outside
	 * -1..2, such as 3, gives UNDEFINED.
	 */
	private static FishType codeToVerdict(int code) {
		FishType type = null;
		
		switch (code) {
		case -1:
			type = FishType.GRAY;
			break;
		case 0:
			type = FishType.WHITE;
			break;
		case 1:
			type = FishType.BLACK;
			break;
		case 2:
			type = FishType.WEAK_BLACK;
			break;
		default:
			type = FishType.UNDEFINED;
			break;
		}
		
		return type;
	}
	
	/**
	 * Decodes the page-type codes stored in cache records; for example, 4 gives MEDICAL, and
	 * unlisted codes such as 3 give UNDEFINED.
	 */
	private static UrlType codeToPageType(int code) {
		UrlType type = null;
		
		switch (code) {
		case 0:
			type = UrlType.NORMAL_PAGE;
			break;
		case 4:
			type = UrlType.MEDICAL;
			break;
		case 1:
			type = UrlType.XXX_PAGE;
			break;
		case 2:
			type = UrlType.FINANCIAL;
			break;
		case 8:
			type = UrlType.SHELLSHOCK;
			break;
		default:
			type = UrlType.UNDEFINED;
			break;
		}
		
		return type;
		
	}
	
	/**
	 * Changes the given results in place and returns the same list, so callers may ignore the
	 * return value.
	 */
	private List<UrlCheckResult> applyPrivacyFilter(List<UrlCheckResult> results) {
		/*
		 * Apply privacy search match
		 */
		ArrayList<String> urlList = new ArrayList<String>();
		ArrayList<Integer> indexList = new ArrayList<Integer>();
		
		for (UrlCheckResult urlCheckResult : results) {
			if (!urlCheckResult.urlCategory.isSensitive()) {
				urlList.add(urlCheckResult.url);
				// Maps each position in urlList back to its position in results; if only results 0
				// and 2 are non-sensitive, urlList position 1 maps to results index 2.
				indexList.add(results.indexOf(urlCheckResult));
			}
		}
		
		ArrayList<HistoryEntry> historyEntries = SearchSuggestionReader.matchSensitiveKeywords(urlList);		
		boolean privacyMatched = false;
		
		if (historyEntries != null && historyEntries.size() > 0) {
			privacyMatched = false;
			
			for (HistoryEntry historyEntry : historyEntries) {
				if (historyEntry != null
						&& historyEntry.category != SensitiveCategory.Others
						&& historyEntry.category != SensitiveCategory.None) {
					// Takes the entry's position in historyEntries through indexList, so entries
					// are treated as lining up one to one with urlList.
					UrlCheckResult result = results.get(indexList
							.get(historyEntries.indexOf(historyEntry)));

					UrlType type = result.urlCategory;

					if (historyEntry.category == SensitiveCategory.Drugs
							|| historyEntry.category == SensitiveCategory.AVgirl
							|| historyEntry.category == SensitiveCategory.Porn) {
						type = UrlType.XXX_PAGE;
					} else if (historyEntry.category == SensitiveCategory.Medical) {
						type = UrlType.MEDICAL;
					}

					// Keeps the category from before the match in urlType before urlCategory is
					// overwritten; Sensitive categories other than those handled above keep their
					// old category.
					result.urlType = result.urlCategory;
					result.urlCategory = type;
					result.flagged = true;
					
					privacyMatched = true;
				}
			}
		}
		
		// Set only on a match; lookupWithCache clears it first, so it is false unless this lookup matched.
		if (privacyMatched) {
			GlobalPref.getInstance().setUrlSuggestionMatched(true);
		}
		
		return results;
	}
	
	private List<UrlCheckResult> queryRemote(List<VisitedUrl> visitedUrls, BrowsingMode mode, boolean checkCache) {
		// The remote result for visitedUrls index i is expected at the same index in
		// categoryResults.
		List<CategoryResult> categoryResults = dataSource.classify(visitedUrls, mode);
		List<UrlCheckResult> results = new ArrayList<UrlCheckResult>();
		
		// When cloudDisabled is true no results are built or stored, and an empty list is
		// returned.
		if (cloudDisabled == false) {		
			for (CategoryResult categoryResult : categoryResults) {
				VisitedUrl visitedUrl = visitedUrls.get(categoryResults.indexOf(categoryResult));
				results.add(new UrlCheckResult(visitedUrl.url, visitedUrl.title, visitedUrl.agent.getPackageName(), 
						categoryToPageType(categoryResult.getCategory()), 
						codeToVerdict(categoryResult.getScore())));
			}
			
			applyPrivacyFilter(results);
			
			// Store writes share this lock with the cache reads in lookupWithCache; domains are
			// added whatever checkCache says.
			synchronized (this) {
				// if it needs to cache
				if (checkCache) {
					resultStore.addUrls(results);
				}
				
				resultStore.addDomains(results);
			}
		}
		
		return results;
	}

	@Override
	public List<UrlCheckResult> filterHistory(List<VisitedUrl> visitedUrls, BrowsingMode mode, boolean checkCache) {		
		// Clears cloudDisabled before each lookup, so a value set earlier never carries into a new
		// call.
		cloudDisabled = false;
		
		return lookupWithCache(visitedUrls, mode, checkCache);
	}
	
	public List<UrlCheckResult> lookupWithCache(final List<VisitedUrl> visitedUrls, BrowsingMode mode, boolean checkCache) {
		List<UrlCheckResult> wrResults = new ArrayList<UrlCheckResult>();
		List<VisitedUrl> wrUrls = new ArrayList<VisitedUrl>();
		
		boolean purgeNeeded = false;
		
		// current time
		long current = System.currentTimeMillis();
		GlobalPref.getInstance().setUrlSuggestionMatched(false);
		
		synchronized (this) {
			
			// query the local database
			Map<String, UrlRecord> records = resultStore.queryDomains(visitedUrls);
			
			// No map or an empty one means nothing is cached, so every URL goes to the remote side.
			if (records == null || records.size() == 0) {
				wrUrls.addAll(visitedUrls);
			} else {
				// the local database has returned.
				for (VisitedUrl visitedUrl : visitedUrls) {
					/*
					 * the MD5 hash of the URL is the key
					 */
					UrlRecord record =records.get(RiskCacheManager.md5Hash(visitedUrl.url));
					
					if (record != null) {
						UrlType type = codeToPageType(record.urlType);
						// Age since the record was last queried, measured from the single
						// timestamp taken above.
						long lastQuery = current - record.lastQueryTime;
						
						if (!isStale(type, lastQuery)) {
							wrResults.add(new UrlCheckResult(visitedUrl.url, visitedUrl.title, visitedUrl.agent.getPackageName(), type, codeToVerdict(record.fishType)));
						} else {
							// A stale hit is queried again remotely and also triggers cleanExpired
							// once the lookup ends.
							purgeNeeded = true;
							wrUrls.add(visitedUrl);	
						}
					} else {
						wrUrls.add(visitedUrl);	
					}
				}
			}
			
			// Cached hits go through the privacy filter too, and may be written back when
			// checkCache is true.
			if (wrResults.size() > 0) {
				applyPrivacyFilter(wrResults);
				
				if (checkCache) {
					resultStore.addUrls(wrResults);
				}
			}
		}
		
		// query urls from the remote side
		if (wrUrls.size() > 0) {
			// Remote results follow the cached ones, so the order can differ from the input: with
			// A and C fresh in the cache and B missing, the output is A, C, B.
			wrResults.addAll(queryRemote(wrUrls, mode, checkCache));
		}
		
		if (purgeNeeded) {
			synchronized (this) {
				// Uses the same timestamp and both TTLs to remove expired cache entries.
				resultStore.cleanExpired(current,normalPageTtl, riskyPageTtl);
			}
		}
		
		return wrResults;
	}
	
	/**
	 * An UNDEFINED record is always stale. NORMAL_PAGE expires after 7 days and sensitive types
	 * after 1 day, and any other type never expires; for example, a NORMAL_PAGE record 2 days old
	 * (172,800,000 ms) is still fresh.
	 */
	private synchronized boolean isStale(UrlType type, long timeBetweenQuery) {
		return ((type == UrlType.UNDEFINED) || (type == UrlType.NORMAL_PAGE && timeBetweenQuery > normalPageTtl) 
				|| (type.isSensitive() && timeBetweenQuery > riskyPageTtl));
	}

	@Override
	public synchronized List<UrlCheckResult> queryHistory(BrowserType browserType, long startTimeInMs, long endTimeInMs, int maxCount,
			RiskCategory category) {
		List<UrlCheckResult> results = new ArrayList<UrlCheckResult>();
		List<UrlRecord> records = null;
		
		// Any exception leaves records null, so the caller gets an empty list instead of an error.
		try {
			records = resultStore.queryUrls(browserType, startTimeInMs, endTimeInMs, maxCount, category);
		} catch (Exception e) {
			
		}
		
		if (records != null) {
			for (UrlRecord record : records) {
				// Unlike the lookup paths, these results carry the stored lastQueryTime.
				results.add(new UrlCheckResult(record.url, record.title, record.agent,
						codeToPageType(record.urlType),
						codeToVerdict(record.fishType), record.lastQueryTime));
			}
		}
		
		return results;
	}	
}
