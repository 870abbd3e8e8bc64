/*
 * Holds one history entry: its URL and title, the BrowserType it came from, and a timestamp.
 */
package com.drarivik.browser.history;

public class VisitedUrl {
	public String url;
	public String title;
	public BrowserType agent;
	public long lastQueryTime;
	
	public VisitedUrl(String url, String title, BrowserType agent, long lastQueryTime){
		this.url = url;
		this.title = title;
		this.agent = agent;
		this.lastQueryTime = lastQueryTime;
	}
	
	public String toString(){
		return "url:" + url + ", mTitle:" + title + ", mAgent:" + agent + ", mLastQueryTime:" + lastQueryTime;
	}
}
