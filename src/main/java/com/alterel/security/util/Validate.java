/*
 * Checks arguments according to DebugConfig.enabled. When it is set, a failed check throws.
 * Otherwise the failure is only logged and the caller keeps running with the bad value.
 */
package com.alterel.security.util;

import android.util.Log;

import com.alterel.DebugConfig;

public final class Validate {

	private static final boolean assertionsEnabled = DebugConfig.enabled;

	private static final String tag = Validate.class.getCanonicalName();

    /**
     * The argName parameter is used as the whole error message, as in "invalid pid=-1".
     */
    public static void checkArgument(boolean valid, String argName) {
        if (!valid) {
        	if(assertionsEnabled){
        		throw new AssertionError(argName);
        	}else{
        		Log.e(tag, argName);
        	}
        }
    }

    public static void checkNotNull(Object object, String message) {
        if (object == null) {
            if (assertionsEnabled) {
                throw new NullPointerException("Argument '" + message + "' cannot be null");
            } else {
            	Log.e(tag, message);
            }
        }
    }

}
