package ks.cm.antivirus.common.ui;

import android.content.Context;

/**
 * Holds the locale test shared by the typefaced widgets; TypedfacedTextClock has the same one.
 */
public class TypefacedTextView {

    public static boolean isEnglishLocale(Context context) {
        return TypedfacedTextClock.isEnglishLocale(context);
    }
}
