/*
 * Maps browser kinds to numeric codes and package names. Chrome takes its package from
 * BrowserHelper and AndroidBrowser from detectDefaultBrowser, both resolved once when the enum is
 * initialized; the other constants carry fixed strings. matchesChrome and matchesAndroidBrowser
 * compare codes, and both accept All.
 */
package com.drarivik.browser.history;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ks.cm.antivirus.common.util.BrowserHelper;

public enum BrowserType {
	Chrome(0, BrowserHelper.getChromePackage()),
	AndroidBrowser(1, detectDefaultBrowser()),
	All(2, "All"),
	None(3, "None"),
	CN_CM_BROWSER(4, "com.ksmobile.cb"),
	CN_QQ_BROWSER(5, "com.tencent.mtt"),
	CN_BAIDU_BROWSER(6, "com.baidu.browser.apps"),
	CN_QH360_BROWSER(7, "com.qihoo.browser"),
	CN_CM_CN_BROWSER(8, "com.drarivik.browser_fast"),
	CN_QH360_EXPRESS_BROWSER(9,"com.qihoo.expressbrowser"),
	CN_THIRD_PARTY_BROWSER(10, "CN_BROWSER");
	
	public final int code;
	private final String packageName;
	
	private BrowserType(int code, String packageName){
		this.code = code;
		this.packageName = packageName;
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	/**
	 * Codes 0 and 1 yield their own package; code 2 yields the Chrome package plus a freshly
	 * detected default; every other code yields an empty list.
	 */
	public List<String> getPackagesForQuery(){
		List<String> packages = new ArrayList<String>();
		switch (code) {
		case 0:
		case 1:
			packages.add(this.getPackageName());
			break;
		case 2:
			packages.add(BrowserHelper.getChromePackage());
			packages.add(detectDefaultBrowser());
			break;
		}
		return packages;
	}

	/**
	 * Returns the only installed browser, or else the first one that is not Chrome.
	 */
	private static String detectDefaultBrowser() {
		List<String> browsers = ks.cm.antivirus.common.util.BrowserHelper.getInstalledBrowsers();
		String defaultBrowser;
		if(browsers.size() == 1){
			defaultBrowser = browsers.get(0);
		} else {
			// Returned when the list is empty or holds only the Chrome package.
			String cn_other = "ERR_FETCHING_BROWSER_NAME";
			for(String browser : browsers){
				if(!browser.equals(ks.cm.antivirus.common.util.BrowserHelper.getChromePackage())){
					cn_other = browser;
					break;
				}
			}
			defaultBrowser = cn_other;
		}
		return defaultBrowser;
	}

	public static BrowserType fromPackages(List<String> packages) {
		// Decides by list size: one package picks Chrome or AndroidBrowser by exact match, else
		// None; exactly two give All without checking which; any other size gives None.
		if(packages.size() == 1){
			if(packages.contains(Chrome.getPackageName()))
				return Chrome;
			else if(packages.contains(AndroidBrowser.getPackageName()))
				return AndroidBrowser;
			else
				return None;
		} else if(packages.size() == 2)
			return All;
		else
			return None;
	}
	public boolean matchesChrome() {
		return (this.code == Chrome.code || this.code == All.code);
	}
	public boolean matchesAndroidBrowser(){
		return (this.code == AndroidBrowser.code || this.code == All.code);
	}
}
