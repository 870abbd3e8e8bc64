/*
 * TextClock that reads a font file name, a fake-bold flag and an all-caps flag from the
 * TypefacedTextView styleable in its constructor, then applies them. An empty font name falls back
 * to the default TTF. All caps applies only when the device language is English. If loading the
 * font through FontCache fails, the platform typeface stays in place.
 */
package ks.cm.antivirus.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import android.widget.TextClock;

import java.util.Locale;

import ks.cm.antivirus.common.util.FontCache;

/**
 * TextClock taking its font, fake bold and all-caps settings from the TypefacedTextView styleable.
 */
public class TypedfacedTextClock extends TextClock {

    private String fontFileName = null;

    public TypedfacedTextClock (Context context, AttributeSet attrs) {
        // Passes defStyle 0, so values come only from the XML attributes and the theme.
        this (context, attrs, 0);
    }

    public TypedfacedTextClock (Context context, AttributeSet attrs, int defStyle) {
        super (context, attrs, defStyle);

        final TypedArray styleAttributes = context.obtainStyledAttributes (attrs, com.alterel.security.R.styleable.TypefacedTextView, defStyle, 0);

        // font file name
        fontFileName = styleAttributes.getString(com.alterel.security.R.styleable.TypefacedTextView_fontName);

        if (TextUtils.isEmpty(fontFileName)) {
            fontFileName = "OPENSANS_REGULAR.TTF";
        }

        // fake bold
        boolean fakeBold = styleAttributes.getBoolean(com.alterel.security.R.styleable.TypefacedTextView_fakeBold, false);
        getPaint().setFakeBoldText(fakeBold);

        // all caps
        boolean allCaps = isEnglishLocale(context) && styleAttributes.getBoolean(
                com.alterel.security.R.styleable.TypefacedTextView_allCaps, false);
        if (allCaps) {
            setTransformationMethod(new AllCapsTransformation(context));
        }

        loadFont();

        // Recycled after the last attribute read; the array must not be touched after this.
        styleAttributes.recycle();

    }

    private void loadFont() {
        if (!TextUtils.isEmpty(fontFileName)) {
            try {
                Typeface tf = FontCache.loadFont(getContext(), fontFileName);
                // A null result from the cache leaves the current typeface unchanged.
                if (tf != null) {
                    setTypeface(tf);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Compares language codes only, so en_US and en_GB both give true while fr_FR gives false. A
     * null configuration locale gives false.
     */
    public static boolean isEnglishLocale(Context context) {
        Locale locale =context.getResources().getConfiguration().locale;
        if(locale!= null){
            return Locale.ENGLISH.getLanguage().equals(locale.getLanguage());
        }
        return false;
    }
}
