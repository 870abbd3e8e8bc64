/*
 * Displays decoded images in the ImageView held by ViewTarget and refines the size and scale
 * queries for that view. When the layout yields no positive width or height, it falls back to the
 * ImageView's private maximum dimension, read by reflection, so the loader can still bound the
 * decode size. While the view is alive, the scale type comes from the ImageView itself.
 */
package com.lantemex.lib.display.target;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.utils.L;

import java.lang.reflect.Field;

public class ImageViewTarget extends ViewTarget {
  public ImageViewTarget(ImageView imageView, boolean originalSize, boolean keepStrongRef) {
    super(imageView, originalSize, keepStrongRef);
  }

  @Override
  public int getViewWidth() {
    int width = super.getViewWidth();
    if (width <= 0) {
      // viewRef may have been cleared; in that case the non-positive value from super is returned
      // unchanged.
      ImageView imageView = (ImageView) viewRef.get();
      if (imageView != null) {
        width = getReflectedInt(imageView, "mMaxWidth");
      }
    }
    return width;
  }

  @Override
  public int getViewHeight() {
    int height = super.getViewHeight();
    if (height <= 0) {
      ImageView imageView = (ImageView) viewRef.get();
      if (imageView != null) {
        height = getReflectedInt(imageView, "mMaxHeight");
      }
    }
    return height;
  }

  @Override
  public ViewScaleType getScaleType() {
    ImageView imageView = (ImageView) viewRef.get();
    if (imageView != null) {
      return ViewScaleType.fromImageView(imageView);
    }
    return super.getScaleType();
  }

  @Override
  public View getView() {
    return getImageView();
  }

  public ImageView getImageView() {
    return (ImageView) super.getView();
  }

  @Override
  protected void displayDrawable(Drawable d, View view) {
    ImageView iv = (ImageView) view;
    iv.setImageDrawable(d);
    // Animation drawables are started once attached, so frame animations play without the caller
    // starting them.
    if (d instanceof AnimationDrawable) {
      final AnimationDrawable ad = (AnimationDrawable) d;
      ad.start();
    }
  }

  @Override
  protected void displayBitmap(Bitmap bmp, View view) {
    ImageView imageView = (ImageView) view;
    imageView.setImageBitmap(bmp);
  }

  // Reads a private int field of ImageView; 0 if unset or unreadable
  private static int getReflectedInt(Object object, String fieldName) {
    try {
      // The field is looked up on ImageView itself, so fields declared only in subclasses are not
      // found.
      Field field = ImageView.class.getDeclaredField(fieldName);
      field.setAccessible(true);
      int i = ((Integer) field.get(object)).intValue();
      // Integer.MAX_VALUE is treated as no limit and becomes 0, so callers fall back to their own
      // maximum.
      if ((i <= 0) || (i >= Integer.MAX_VALUE)) {
        i = 0;
      }
      return i;
    } catch (Exception e) {
      L.e(e);
    }
    return 0;
  }
}
