package ks.cm.antivirus.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import ks.cm.antivirus.common.util.FontCache;

/**
 * EditText that applies only the font attribute. Fake bold and all caps are not read.
 */
public class TypefacedEdit extends EditText {

    private String fontFileName = null;

    /**
     * @see View#View(Context, AttributeSet)
     */
    public TypefacedEdit(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs, 0);
    }

    /**
     * Create a new TypefacedEdit with the specified context, set of
     * attributes, and default style.
     *
     * @see View#View(Context, AttributeSet, int)
     */
    public TypefacedEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initAttributes(context, attrs, defStyle);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Index 0 of the TypefacedButton styleable is read as the font file name, so layouts set
        // this field's font through the button's attribute.
        final TypedArray styleAttributes = context.obtainStyledAttributes(attrs, com.alterel.security.R.styleable.TypefacedButton, defStyle, 0);

        // font file name
        fontFileName = styleAttributes.getString(com.alterel.security.R.styleable.TypefacedButton_fontName);

        if (TextUtils.isEmpty(fontFileName)) {
            fontFileName = "OPENSANS_REGULAR.TTF";
        }

        loadFont();

        styleAttributes.recycle();
    }

    /**
     * If loading fails or returns null, the inherited typeface stays.
     */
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
