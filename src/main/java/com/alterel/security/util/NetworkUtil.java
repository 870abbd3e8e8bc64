/*
 * Answers connectivity questions from ConnectivityManager and reads the primary DNS from system
 * properties. The two checks handle failure differently. The Wi-Fi check falls back to true for a
 * null context or an exception. The network check returns false for a null context or manager but
 * true on an exception.
 */
package com.alterel.security.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.SystemProperties;

public class NetworkUtil {

	private static boolean enabled = true;

	public static boolean isEnabled() {
		return enabled;
	}

	public static boolean isWifiConnected(Context c) {
		return checkWifiConnected(c, true);
	}

    public static float signalStrength = -126;

	/**
	 * CONNECTING counts as connected. The def value is only returned when there is no context or
	 * when the lookup throws.
	 */
	private static boolean checkWifiConnected(final Context c, final boolean def) {
		boolean wifiNet_on = def;
		if (c != null) {
			ConnectivityManager m = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
			try {
				NetworkInfo ni = m.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (ni != null) {
					Enum<State> state = ni.getState();
					wifiNet_on = state == State.CONNECTED || state == State.CONNECTING;
				} else {
					// No Wi-Fi network, e.g. no Wi-Fi hardware.
					wifiNet_on = false;
				}
			} catch (Throwable e) {
			}
		}
		return wifiNet_on;
	}    

	public static boolean isNetworkConnected(Context context) {
		return checkNetworkConnected(context, true);
	}

	/**
	 * Tries mobile, then Wi-Fi, then the active network, and returns at the first one in a
	 * connected or connecting state.
	 */
	private static boolean checkNetworkConnected(final Context context, final boolean default_) {
		boolean netOn = default_;
		if (context != null) {
			ConnectivityManager m = null;
			try {
				m = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			} catch (Exception e) {
			}
			if (m != null) {
				try {
					NetworkInfo dataNet = m.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					if (dataNet != null) {
						Enum<State> state = dataNet.getState();
						if (state == State.CONNECTED || state == State.CONNECTING) {
							return true;
						}
					}
					NetworkInfo wifiNet = m.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (wifiNet != null) {
						Enum<State> state = wifiNet.getState();
						if (state == State.CONNECTED || state == State.CONNECTING) {
							return true;
						}
					}
                    NetworkInfo info = m.getActiveNetworkInfo();
                    if (info != null) {
                        // Reached only when neither mobile nor Wi-Fi is connected or connecting.
                        return info.isConnected();
                    }
                    // Falls here when there is no active network.
                    return false;
				} catch (Throwable e) {
				}
			} else {
				netOn = false;
			}
		} else {
			netOn = false;
		}
		return netOn;
	}

    public static String getPrimaryDns(){
        // Reads the hidden SystemProperties API and returns "unknown" when the property is unset.
        String result = SystemProperties.get("net.dns1", "unknown");
        return result;
    }

}
