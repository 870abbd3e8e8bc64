package com.lantemex.lib.display.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;

/**
 * A place an image is shown in, with the size and scale type to decode for.
 */
public interface ImageAware {
    int getViewWidth();

    int getViewHeight();

    ViewScaleType getScaleType();

    View getView();

    boolean isCollected();

    int getIdentityHash();

    boolean setDrawable(Drawable d);

    boolean setBitmap(Bitmap bmp);
}
