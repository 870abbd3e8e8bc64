/*
 * Button that, on construction, reads a font name, fake bold and all caps from the TypefacedButton
 * styleable, then applies them. An empty font name falls back to the default TTF. All caps is
 * applied only when TypefacedTextView.isEnglishLocale agrees. Font loading errors are swallowed,
 * which leaves the default typeface.
 */
package ks.cm.antivirus.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import ks.cm.antivirus.common.util.FontCache;

public class TypefacedButton extends Button {

    private String fontFileName = null;

    public TypefacedButton(Context context) {
        // With null attrs nothing is read from XML, so the default font name is used unless the
        // theme supplies one.
        this(context, null);
    }

    public TypefacedButton(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypefacedButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray styleAttributes = context.obtainStyledAttributes(attrs, com.alterel.security.R.styleable.TypefacedButton, defStyle, 0);

        // font file name
        fontFileName = styleAttributes.getString(com.alterel.security.R.styleable.TypefacedButton_fontName);

        if (TextUtils.isEmpty(fontFileName)) {
            fontFileName = "OPENSANS_REGULAR.TTF";
        }

        // fake bold
        boolean fakeBold = styleAttributes.getBoolean(com.alterel.security.R.styleable.TypefacedButton_fakeBold, false);
        // Set on the paint, so bold strokes are synthesized without a bold font file.
        getPaint().setFakeBoldText(fakeBold);

        // all caps
        boolean allCaps = TypefacedTextView.isEnglishLocale(context) && styleAttributes.getBoolean(
                com.alterel.security.R.styleable.TypefacedButton_allCaps, false);
        if (allCaps) {
            setTransformationMethod(new AllCapsTransformation(context));
        }
        
        loadFont();

        // Recycled last, after every attribute has been read.
        styleAttributes.recycle();

    }

    private void loadFont() {
        if (!TextUtils.isEmpty(fontFileName)) {
            try {
                final Typeface tf = FontCache.loadFont(getContext(), fontFileName);
                if (tf != null) {
                    setTypeface(tf);
                }
            } catch (Exception e) {
                // Just eats the exception, will not set font in this case.
            }
        }
    }
}
