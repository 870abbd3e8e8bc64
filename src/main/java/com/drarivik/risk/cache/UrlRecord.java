package com.drarivik.risk.cache;

public class UrlRecord {

	/**
	 * url of current view
	 */
	public String url;

	/**
	 * For domain rows this holds urlType or urlCategory, depending on the flagged state when the
	 * row was stored.
	 */
	public int urlType;

	public int fishType;

	/**
	 * agent of current view
	 */
	public String agent;

	/**
	 * last query time of current view
	 */
	public long lastQueryTime;

	/**
	 * time the record was cached
	 */
	public long cachedTime;

	/**
	 * the title of urlinfo
	 */
	public String title;

	/**
	 * Package-private, so only cache classes in this package create records.
	 */
	UrlRecord() {
	}

}
