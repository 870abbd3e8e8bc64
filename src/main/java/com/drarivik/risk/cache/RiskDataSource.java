package com.drarivik.risk.cache;

import com.drarivik.browser.history.BrowserType;
import com.drarivik.browser.history.UrlCheckResult;
import com.drarivik.browser.history.VisitedUrl;

import java.util.List;
import java.util.Map;

/**
 * Cache interface
 */
public interface RiskDataSource {

	/**
	 * 获取缓存的风险域名信息
	 */
	Map<String, UrlRecord> queryDomains(List<VisitedUrl> visitedUrlList);

	/**
	 * 根据时间删除缓存的数据
	 */
	void cleanExpired(long now, long ttl, long maxExpTime);

	// --------------------
	// 向缓存添加
	// --------------------
	/**
	 * 向缓存添加Domain of URL.
	 */
	void addDomains(List<UrlCheckResult> urlCheckResultList);

	/**
	 * 向缓存添加URL.
	 */
	void addUrls(List<UrlCheckResult> urlCheckResultList);

	/**
	 * 查询缓存的风险历史记录
	 */
	List<UrlRecord> queryUrls(BrowserType browser, long startTime, long endTime,
			int maxRecCount, RiskCategory category);
}
