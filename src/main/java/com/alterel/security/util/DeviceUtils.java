/*
 * Reads SIM operator codes and the Android ID from system services. getSimOperator returns the MCC
 * digits followed by the MNC, which the two SIM getters split by position. getPaddedAndroidId
 * left-pads the ID with zeros to 32 characters.
 */
package com.alterel.security.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceUtils {
    private static final String model = Build.MODEL.toLowerCase();
    private static final String manufacturer = Build.MANUFACTURER.toLowerCase();
    private static final String brand = Build.BRAND.toLowerCase();
    private static int counter = 0;

    public static final String getSimMnc(Context ctx) {
        if (ctx == null) return null;

        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String mccMnc = tm.getSimOperator();
        // For "310260" this takes characters 3 to 5 and returns "26"; a string shorter than five
        // characters gives null.
        if (mccMnc != null && mccMnc.length() >= 5) {
            String mnc = mccMnc.substring(3, 5);
            return mnc;
        }
        return null;
    }

    public static final String getSimMcc(Context c) {
        if (c == null) return null;

        TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        String mccMnc = tm.getSimOperator();
        // Only the first three characters are read, so "310260" yields "310".
        if (mccMnc != null && mccMnc.length() >= 3) {
            String mcc = mccMnc.substring(0, 3);
            return mcc;
        }
        return null;
    }
    
    public static String getAndroidId(Context ctx) {
    	String android_id = "";
        // Any throwable is swallowed, leaving the empty string as the result.
        try {
        	android_id = Settings.System.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {

        }
        return android_id;
    }

    public static String getPaddedAndroidId(Context ctx) {
    	if(ctx == null) return null;

        String androidId = getAndroidId(ctx);
        return padWithZeros(androidId);
    }

    /**
     * Pads on the left to 32 characters: a 16-character ID gets 16 leading zeros. An ID of 32 or
     * more characters is returned unchanged, and null becomes 32 zeros.
     */
    private static String padWithZeros(String androidId) {
        int idLength = 0;
        if(null != androidId) {
            idLength = androidId.length();
        }
        StringBuilder builder = new StringBuilder();

        int append = 32 - idLength;
        for (int i = 0; i < append; i++) {
            builder.append('0');
        }

        if(null != androidId) {
            builder.append(androidId);
        }

        return builder.toString();
    }
}
