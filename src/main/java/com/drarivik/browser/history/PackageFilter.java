/*
 * Holds two fixed lists of Android package names, one of browsers and one of social apps, filled
 * once in the constructor, and hands out one shared lazily created instance through getInstance.
 */
package com.drarivik.browser.history;

import java.util.ArrayList;

public class PackageFilter {
	private static PackageFilter instance = null;
	
	/**
	 * Kept in insertion order; no shown method removes entries.
	 */
	private ArrayList<String> browserPackages = new ArrayList<String>();
	private ArrayList<String> socialPackages = new ArrayList<String>();
	
	/**
	 * Synchronized on the class, so callers racing on the first call still get the same single
	 * instance.
	 */
	public synchronized static PackageFilter getInstance() {
		if (instance == null) {
			instance = new PackageFilter();
		}
		
		return instance;
	}
	
	public PackageFilter() {
		/*
		 * other known browsers
		 */
		browserPackages.add("com.android.browser");
		browserPackages.add("com.baidu.browser.apps");
		browserPackages.add("com.tiantianmini.android.browser");
		browserPackages.add("com.qihoo.browser");
		browserPackages.add("com.dolphin.browser.cn");
		browserPackages.add("com.UCMobile");
		browserPackages.add("com.google.android.browser");
		
		// social
		socialPackages.add("com.tencent.mm");
		socialPackages.add("com.sina.weibo");
		socialPackages.add("com.qzone");
		socialPackages.add("com.tencent.mobileqq");
		socialPackages.add("com.xiaomi.channel");
		socialPackages.add("com.tencent.WBlog");
		socialPackages.add("com.android.browser");
		
		browserPackages.add("com.google.android.browser");		
	}
	
	public void update(String downloadTool, String update, String googleStore, String oneKeyStore) {
		
		
	}
}
