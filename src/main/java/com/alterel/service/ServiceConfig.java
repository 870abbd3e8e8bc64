/*
 * Holds an unsynchronized lazy singleton, converts days to milliseconds, and reads a stored user
 * agent from the "misc" shared preferences.
 */
package com.alterel.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.app.AppContextHolder;

public class ServiceConfig {

    private static ServiceConfig instance = null;

    public static ServiceConfig getInstance(){
        if (instance == null){
        	instance = new ServiceConfig();
        }
        return instance;
    }
        
    public static long daysToMillis(int value){
        // The long cast comes before any multiply. For example, 30 days is 2,592,000,000 ms, which
        // exceeds the int range.
        return (long)value * 24 * DateUtils.HOUR_IN_MILLIS;
    }

	public static String getUserAgent(){
		String ua = null;
		Context c = AppContextHolder.getInstance().getContext();
		SharedPreferences sp = c.getSharedPreferences("misc", Context.MODE_PRIVATE);
		// Returns null when no user agent has been stored.
		ua = sp.getString("user-agent", null);
		return ua;
	}

}
