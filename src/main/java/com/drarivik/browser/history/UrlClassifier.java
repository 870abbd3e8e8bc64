/*
 * Classifies visited URLs for a browsing mode into scored categories.
 */
package com.drarivik.browser.history;

import java.util.List;

public interface UrlClassifier {
	
	List<CategoryResult> classify(List<VisitedUrl> items, BrowsingMode mode);
}
