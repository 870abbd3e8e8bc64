/*
 * Reads cloud configuration values as strings, booleans, ints or per-device switches. In the
 * process where RuntimeCheck.isDefendServiceProcess() is true, it reads the in-memory
 * CloudConfigStore directly. In any other process it asks the remote data binder. Every typed
 * getter builds on getString and falls back to the caller's default when no usable value comes
 * back.
 */
package ks.cm.antivirus.cloudconfig;

import android.content.Context;

import com.alterel.security.util.DeviceUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ks.cm.antivirus.main.RuntimeCheck;
import ks.cm.antivirus.remotedata.RemoteDataManager;

/**
 * Helper class for accessing cloud configuration values.
 * Cloud config values are cached in memory.
 */
public class CloudConfig {
	public static String getString(String section, String key,
			String defaultValue) {
		String value = defaultValue;
		
		// The store only holds data in the process that loads it, so other processes go through
		// the binder. If the binder is not connected or the call throws, the default is returned.
		if (RuntimeCheck.isDefendServiceProcess()) {
			value = CloudConfigStore.getInstance().getValue(section, key, defaultValue);
		}
		else {
			try {
				if (RemoteDataManager.getInstance().isConnected()) {
					String v = RemoteDataManager.getInstance().getRemoteDataBinder().getCloudValue(
							section, key, defaultValue);
					// A null answer from the binder keeps the default.
					if (v != null) { value = v; }
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}
	
	
	public static boolean getBoolean(String section, String key,
			boolean defaultValue) {
		final String sDefault = (defaultValue ? "1" : "0");
		String s = getString(section, key, sDefault);
		if (s == null || s.length() <= 0) {
			return defaultValue;
		}
		else {
			// Any non-empty value other than "0" (ignoring case) counts as true, so "false" or
			// "no" both yield true.
			return !(s.equalsIgnoreCase("0"));
		}
	}
	
	public static int getInt(String section, String key,
			int defaultValue) {
		final String sDefault = Integer.toString(defaultValue);
		String s = getString(section, key, sDefault);
		if (s == null || s.length() <= 0) {
			return defaultValue;
		}
		else {
			int v = defaultValue;
			try {
				// A non-numeric value such as "abc" leaves the default in place.
				v = Integer.parseInt(s);
			} catch (Exception e) {}
			return v;
		}
	}
	
	public static boolean isEnabledForDevice(Context context,
			String section, String key, String defaultValue) {
		boolean enabled = false;
		try {
			String c = getString(section, key, defaultValue);
			if (c != null) {
				// The value "all" enables every device. Anything else is a comma-separated list
				// matched exactly against the SIM MCC: "460,310" matches MCC "310", but "460, 310"
				// does not, because the space stays in the token.
				if (!"all".equals(c)) {
					String[] mccs = c.split(",");
					Set<String> mSet = new HashSet<String>(
							Arrays.asList(mccs));
					if (mSet.contains(DeviceUtils.getSimMcc(context))) {
						enabled = true;
					}
				}
				else {
					enabled = true;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return enabled;
	}
}
