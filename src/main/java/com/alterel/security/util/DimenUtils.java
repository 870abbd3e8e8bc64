/*
 * Converts dimensions to pixels using DisplayMetrics that initialize caches once. Until initialize
 * succeeds, the screen getters fall back to 720x1280 pixels at density 2 and dipToPx returns its
 * input unchanged. The width and height scales compare the screen's size in dp with a 360x640 dp
 * reference and are cached on first use.
 */
package com.alterel.security.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DimenUtils {

    public static Float widthScale = null;
    public static Float heightScale = null;

    private static DisplayMetrics displayMetrics = null;
    private static Resources resources = null;


    public static int dipToPx(float dipValue) {
        // The int cast truncates, so 1.5 dp at density 3 gives 4 pixels, not 4.5.
        return isInitialized() ? (int) toPixels(TypedValue.COMPLEX_UNIT_DIP, dipValue,
                DimenUtils.displayMetrics) : (int) dipValue;
    }


    private static float toPixels(int unit, float value, DisplayMetrics metrics) {
        switch (unit) {
            case TypedValue.COMPLEX_UNIT_DIP:
            case TypedValue.COMPLEX_UNIT_SP:
                return TypedValue.applyDimension(unit, value, metrics);
            // Units 6 to 10 are the app's own, not TypedValue units.
            case 6:
                // Divides pixels by density, turning a pixel value back into dp.
                return value / metrics.density;
            case 7:
                return value / metrics.scaledDensity;
            case 8:
                return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value * getHeightScale(), metrics);
            case 9:
                return value * getHeightScale();
            case 10:
                return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value * getWidthScale(), metrics);
            // Any unit not listed here converts to 0.
            default:
                return 0;
        }
    }

    public static float getWidthScale(){
        if(widthScale == null){
            // Equals the width in dp divided by 360: 1080 px at density 3 gives 2160 / 2160 = 1.0.
            // A value computed before initialize is kept, and with the fallbacks it is 1.0.
            widthScale =  (float)getScreenWidth()*2 / (720f*getScreenDensity());
        }
        return widthScale;
    }

    public static float getHeightScale(){
        if(heightScale == null){
            // Equals the height in dp divided by 640: 1920 px at density 3 gives 3840 / 3840 =
            // 1.0.
            heightScale =  (float)getScreenHeight()*2.0f / (1280f*getScreenDensity());
        }
        return heightScale;
    }

    public static int getScreenWidth(){
        return isInitialized() ? displayMetrics.widthPixels : 720;
    }

    public static int getScreenHeight(){
        return isInitialized() ? displayMetrics.heightPixels : 1280;
    }

    public static float getScreenDensity() {
        return isInitialized() ? displayMetrics.density : 2.0f;
    }

    public static boolean isInitialized(){
        return (displayMetrics != null);
    }

    /**
     * Synchronized and effective only once, because metrics are never replaced after they are set.
     * It returns false while the context, resources or metrics are null, so it can be retried.
     */
    public static synchronized boolean initialize(Context context) {
        if (displayMetrics == null) {
            if (context == null) {
                return false;
            }
            resources = context.getResources();
            if (resources == null) {
                return false;
            }
            displayMetrics = resources.getDisplayMetrics();
            if (displayMetrics == null) {
                return false;
            }
        }
        return true;
    }
}
