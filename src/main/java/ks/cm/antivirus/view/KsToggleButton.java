/*
 * Toggle button drawn entirely by a background drawable chosen from its checked and enabled state,
 * with its on and off texts cleared and a custom font taken from the fontName attribute. The
 * three-argument constructor reads the font name, falling back to OPENSANS_REGULAR.TTF, applies it
 * through FontCache and loads the drawables; the other constructors chain into it.
 */
package ks.cm.antivirus.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.alterel.security_qrcode.R;

import ks.cm.antivirus.common.util.FontCache;

public class KsToggleButton extends ToggleButton {

    private Drawable checkedDrawable = null;
    private Drawable uncheckedDrawable = null;

    private Drawable disabledUncheckedDrawable = null;
    private Drawable disabledCheckedDrawable = null;

    //加入自定义字体
    private String fontName;

    public KsToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray array = context.obtainStyledAttributes(attrs, com.alterel.security.R.styleable.TypefacedButton, defStyle, 0);
        fontName = array.getString(com.alterel.security.R.styleable.TypefacedButton_fontName);
        if (TextUtils.isEmpty(fontName)) {
            fontName = "OPENSANS_REGULAR.TTF";
        }
        loadTypeface();
        // The TypedArray is recycled only after the font name has been read, since a recycled
        // array must not be used.
        array.recycle();
        loadDrawables(context);
    }

    public KsToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        loadDrawables(context);
    }

    public KsToggleButton(Context context) {
        this(context, null);
        loadDrawables(context);
    }

    protected void loadDrawables(Context context) {
        try {
            // The disabled variants load the same two resources as the enabled ones, so being
            // disabled does not change the picture; a failed load leaves the fields null and the
            // background empty.
            uncheckedDrawable = context.getResources().getDrawable(R.drawable.checkbox_unchecked);
            checkedDrawable = context.getResources().getDrawable(R.drawable.checkbox_checked);
            disabledUncheckedDrawable = context.getResources().getDrawable(R.drawable.checkbox_unchecked);
            disabledCheckedDrawable = context.getResources().getDrawable(R.drawable.checkbox_checked);
        } catch (Exception e) {
        }

        // Empty on and off labels keep the toggle's text from drawing over the background image.
        setTextOff("");
        setTextOn("");
    }

    @Override
    protected void onFinishInflate() {

        updateBackground();
    }

    @Override
    public void refreshDrawableState() {
        // The framework calls this when the checked or enabled state changes, so the background
        // follows both.
        super.refreshDrawableState();
        updateBackground();
    }

    private void updateBackground() {
        if (super.isChecked()) {
            if (super.isEnabled()) {
                setBackgroundDrawable(checkedDrawable);
            } else {
                setBackgroundDrawable(disabledCheckedDrawable);
            }
        } else {
            if (super.isEnabled()) {
                setBackgroundDrawable(uncheckedDrawable);
            } else {
                setBackgroundDrawable(disabledUncheckedDrawable);
            }
        }
    }

    //加入自定义字体
    private void loadTypeface() {
        if (!TextUtils.isEmpty(fontName)) {
            try {
                Typeface typeface = FontCache.loadFont(getContext(), fontName);
                if (null != typeface) {
                    setTypeface(typeface);
                }
            } catch (Exception e) {
            }
        }
    }
}
