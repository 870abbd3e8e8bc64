/*
 * Loads typefaces from the assets "fonts/" folder and keeps successful loads in a static,
 * synchronized Hashtable keyed by the given name; a failed load returns Typeface.DEFAULT without
 * caching, so the asset is tried again on the next call.
 */
package ks.cm.antivirus.common.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontCache {

    private static Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();

    public static Typeface loadFont( Context context, String fontLoc ) {

        Typeface result = typefaceCache.get(fontLoc);

        if(result == null) {
            try {
                result = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontLoc);

                if (result != null) {
                    typefaceCache.put(fontLoc, result);
                }
            }
            catch (Exception e) {
                return Typeface.DEFAULT;
            }
        }

        if(result == null) {
            result = Typeface.DEFAULT;
        }

        return result;
    }
}
