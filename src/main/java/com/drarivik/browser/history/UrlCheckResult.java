/*
 * Carries one checked URL with its title, agent, page type and fish grade, plus the time it was
 * checked.
 */
package com.drarivik.browser.history;

public class UrlCheckResult {
	
	public String url;
	public String title;
	public String agent;
	public UrlType urlCategory;
	public FishType fishType;
	public long lastQueryTime;
	public UrlType urlType;
	public boolean flagged = false;
	
	/**
	 * Stamps lastQueryTime with the current time; the other constructor takes the time from its
	 * caller instead.
	 */
	public UrlCheckResult(String url, String title, String agent,
			UrlType urlCategory, FishType fishType){
		this.url = url;
		this.title = title;
		this.agent = agent;
		this.urlCategory = urlCategory;
		this.fishType = fishType;
		this.lastQueryTime = System.currentTimeMillis();
	}
	public UrlCheckResult(String url, String title, String agent,
			UrlType urlCategory, FishType fishType, long lastQueryTime){
		this.url = url;
		this.title = title;
		this.agent = agent;
		this.urlCategory = urlCategory;
		this.fishType = fishType;
		this.lastQueryTime = lastQueryTime;	
	}
	/**
	 * urlType and flagged are not part of the text.
	 */
	public String toString(){
		return "url:" + url + ", mTitle:" + title + ", mAgent:" + agent +", mUrlType:" + urlCategory 
				+ ", mFishType:" + fishType + ", mLastQueryTime:" + lastQueryTime;
	}


}
