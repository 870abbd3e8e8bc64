/*
 * Base target that links an image request to a view through a weak reference, reports the view's
 * size for decode sizing, and applies results only on the main thread. Subclasses supply
 * displayDrawable and displayBitmap. setDrawable and setBitmap check the thread, and that the view
 * still exists, before calling them. The optional strong reference keeps the view from being
 * collected while the request runs.
 */
package com.lantemex.lib.display.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.utils.L;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class ViewTarget implements ImageAware {

    /**
     * Non-null only when keepStrongRef was true; it holds the view so that viewRef cannot be
     * cleared.
     */
    protected View view = null;
    protected Reference<View> viewRef;
    protected boolean useActualSize;

    public ViewTarget(View view, boolean useActualSize, boolean keepStrongRef) {
        if (view == null) {
            throw new IllegalArgumentException("view must not be null");
        }
        if (keepStrongRef) {
            this.view = view;
        }
        this.viewRef = new WeakReference<View>(view);
        this.useActualSize = useActualSize;
    }

    /**
     * Uses the measured width when useActualSize is set and the layout width is not WRAP_CONTENT,
     * otherwise the layout width. The result can be negative: before layout a MATCH_PARENT view
     * measures 0, so -1 (MATCH_PARENT) is returned, and ImageSizeUtils.defineTargetSize then
     * substitutes its maximum width.
     */
    @Override
    public int getViewWidth() {
        int width = 0;
        View view = this.viewRef.get();
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            boolean wrapWidth = (params != null) && (params.width == ViewGroup.LayoutParams.WRAP_CONTENT);
            if ((useActualSize) && (params != null) && (!wrapWidth)) {
                width = view.getWidth();
            }
            if ((width <= 0) && (params != null)) {
                width = params.width;
            }
        }
        return width;
    }

    /**
     * Same rules as getViewWidth, applied to the height.
     */
    @Override
    public int getViewHeight() {
        int height = 0;
        View view = this.viewRef.get();
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            boolean wrapHeight = (params != null) && (params.height == ViewGroup.LayoutParams.WRAP_CONTENT);
            if ((useActualSize) && (params != null) && (!wrapHeight)) {
                height = view.getHeight();
            }
            if ((height <= 0) && (params != null)) {
                height = params.height;
            }
        }
        return height;
    }

    @Override
    public ViewScaleType getScaleType() {
        return ViewScaleType.CROP;
    }

    @Override
    public View getView() {
        return this.viewRef.get();
    }

    @Override
    public boolean isCollected() {
        return this.viewRef.get() == null;
    }

    /**
     * Uses the view's hash so that requests for the same view share an identity; after collection
     * it falls back to this target's own hash.
     */
    @Override
    public int getIdentityHash() {
        View view = this.viewRef.get();
        return view == null ? super.hashCode() : view.hashCode();
    }

    @Override
    public boolean setDrawable(Drawable d) {
        // Only the main looper may touch the view; off that thread, or once the view is gone,
        // nothing is drawn and false is returned.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            View view = this.viewRef.get();
            if (view != null) {
                displayDrawable(d, view);
                return true;
            }
        } else {
            L.w("Can't set a drawable into view. " +
                    "You should call ImageLoader on UI thread for it.");
        }
        return false;
    }

    @Override
    public boolean setBitmap(Bitmap bmp) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            View view = this.viewRef.get();
            if (view != null) {
                displayBitmap(bmp, view);
                return true;
            }
        } else {
            L.w("Can't set a bitmap into view. " +
                    "You should call ImageLoader on UI thread for it.");
        }
        return false;
    }

    protected abstract void displayDrawable(Drawable d, View view);

    protected abstract void displayBitmap(Bitmap bmp, View view);
}
