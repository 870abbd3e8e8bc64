/*
 * Process-wide holder of cloud configuration values in a section-to-key-to-value map guarded by
 * one lock, plus the last parsed main_cfg. CloudConfigChecker refills it through clear and
 * putValue, while readers use getValue and fall back to their default for anything absent.
 */
package ks.cm.antivirus.cloudconfig;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import ks.cm.antivirus.cache.CfgFile;

class CloudConfigStore {
	/**
	 * Set by the downloader and read by the manager and downloader outside the lock.
	 */
	private CfgFile		config = null;
	private final Map<String, Map<String, String>> cache =
			new HashMap<String, Map<String, String>>();
	private final Object lock = new Object();
	
	/**
	 * The holder class creates the instance on first use; the JVM's class initialization makes
	 * that creation happen once.
	 */
	public static CloudConfigStore getInstance() {
		return ConfigStoreHolder.INSTANCE;
	}
	
	public String getValue(String section, String key, String defaultValue) {
		synchronized(lock) {
			try {
				// An empty section or key yields the default.
				if (TextUtils.isEmpty(section) || TextUtils.isEmpty(key)) {
					return defaultValue;
				}
				
				Map<String, String> map = cache.get(section);
				if (map == null) {
					return defaultValue;
				}
				String v = map.get(key);
				return (v != null ? v : defaultValue);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return defaultValue;
	}
	
	public void setConfig(CfgFile cfg) {
		this.config = cfg;
	}
	
	public CfgFile getConfig() {
		return config;
	}
	
	public void clear() {
		synchronized (lock) {
			cache.clear();
		}
	}
	
	public void putValue(String section, String key, String value) {
		// Null or empty parts are dropped, so readers get their default for that key.
		if (isEmptyString(section) || isEmptyString(key) || isEmptyString(value)) {
			return;
		}
		
		// The stored value is the ValueEncoder output, and getValue returns it as stored.
		final String encodedValue =
				ValueEncoder.encode(value);
		
		synchronized(lock) {
			Map<String, String> map = cache.get(section);
			if (map == null) {
				map = new HashMap<String, String>();
				cache.put(section, map);
			}
			else {
				map = cache.get(section);
			}
			
			if (map != null) {
				map.put(key, encodedValue);
			}
		}
	}
	
	private boolean isEmptyString(String s) {
		return (s == null || s.length() <= 0);
	}

	static class ConfigStoreHolder {
		static final CloudConfigStore INSTANCE = new CloudConfigStore();
	}
}
