/*
 * Lists the modes passed to HistoryQuery.filterHistory and UrlClassifier.classify.
 */
package com.drarivik.browser.history;

public enum BrowsingMode {

	DEFEND,
	
	SCAN,
	
	PRIVATE_BROWSING,

	UNKNOWN;
}
