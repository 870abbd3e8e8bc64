package com.drarivik.krcmd.lang;

import android.content.Context;

import ks.cm.antivirus.common.util.DeviceInfo;

/**
 * Stand-in for the recommendation SDK (krcmd): the app's chosen UI language.
 */
public class LanguageHelper {
    public static String getLanguage(Context context) {
        return DeviceInfo.getStoredLanguage(context);
    }
}
