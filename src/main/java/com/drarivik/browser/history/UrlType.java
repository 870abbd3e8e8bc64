/*
 * Tags a page type with a distinct value: 0 for a normal page, powers of two for the other kinds,
 * and 255 for undefined.
 */
package com.drarivik.browser.history;

public enum UrlType {
	NORMAL_PAGE(0),
	XXX_PAGE(1),
	FINANCIAL(2),
	MEDICAL(4),
	SHELLSHOCK(8),
	UNDEFINED(255);

	public final int value;
	UrlType(int value){
		this.value = value;
	}
	public String toString(){
		String description;
		switch(value){
		case 0:description = "NORMAL_PAGE";
			break;
		case 1:description = "XXX_PAGE";
			break;
		case 2:description = "FINANCIAL";
			break;
		case 4:description = "MEDICAL";
			break;
		case 8:description = "SHELLSHOCK";
			break;
		case 255:description = "UNDEFINED";
			break;
			default: description = "UNKNOWN";
			break;
		}
		return description;
	}
	/**
	 * True only for values 1 through 254, so NORMAL_PAGE and UNDEFINED are never sensitive.
	 */
	public boolean isSensitive(){
		return value > 0 && value < 255;
	}
}
