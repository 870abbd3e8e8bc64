/*
 * Classifies one URL on a new background thread through the URL risk query manager, then passes a
 * SafetyLevel to the callback on that same thread.
 */
package ks.cm.antivirus.qrcode;

import com.drarivik.browser.history.BrowserType;
import com.drarivik.browser.history.BrowsingMode;
import com.drarivik.browser.history.UrlCheckResult;
import com.drarivik.browser.history.UrlRiskQueryMgr;
import com.drarivik.browser.history.UrlType;
import com.drarivik.browser.history.VisitedUrl;

import java.util.ArrayList;
import java.util.List;

import ks.cm.antivirus.main.MobileDubaApplication;

public class UrlChecker {

	public static void checkUrl(final String url, final SafetyCallback callback) {
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<VisitedUrl> list = new ArrayList<VisitedUrl>();
				list.add(new VisitedUrl(url, "", BrowserType.None, 0));
				try {
					UrlCheckResult ucr = UrlRiskQueryMgr.getInstance(MobileDubaApplication.getInstance().getApplicationContext()).filterHistory(list, BrowsingMode.PRIVATE_BROWSING, false).get(0);
					// Danger is tested first, so a dangerous phishing flag outranks any category;
					// unmatched categories map to Safe, and Other is never produced here.
					if (ucr.urlCategory == UrlType.SHELLSHOCK || ucr.fishType.isDangerous()) {
						callback.onResult(SafetyLevel.Danger);
					}
					else if (ucr.urlCategory == UrlType.FINANCIAL) {
						callback.onResult(SafetyLevel.Financial);
					}
					else if (ucr.urlCategory == UrlType.MEDICAL) {
						callback.onResult(SafetyLevel.Medical);
					}
					else if (ucr.urlCategory == UrlType.XXX_PAGE) {
						callback.onResult(SafetyLevel.Porn);
					}
					else {
						callback.onResult(SafetyLevel.Safe);
					}
				} catch (Exception e) {
					callback.onResult(SafetyLevel.Timeout);
				}
			}
		});
		t.start();
	}
}
