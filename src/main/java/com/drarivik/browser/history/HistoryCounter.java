/*
 * Reports whether a browser has history and how many entries it holds.
 */
package com.drarivik.browser.history;

public interface HistoryCounter {
	boolean hasHistory(BrowserType browser);
	
	int countHistory(BrowserType browser);
}
