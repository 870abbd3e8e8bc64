/*
 * ImageView that sizes itself to its drawable's aspect ratio and tells an ImageChangeListener
 * whenever a bitmap or drawable set on it is null or not. onMeasure picks the driving side from
 * the measure modes: a bounded width drives the height, otherwise a bounded height drives the
 * width.
 */
package ks.cm.antivirus.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ScaleImageView extends ImageView {
	private boolean	exactMeasure = false;
	private ImageChangeListener imageChangeListener;
	
	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupScaleType();
	}
	
	public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupScaleType();
	}
	
	private void setupScaleType() {
		setScaleType(ScaleType.CENTER_INSIDE);
	}
	
	public void setImageBitmap(Bitmap bm) {
	    super.setImageBitmap(bm);
	    if (null != imageChangeListener) {
	    	// The listener gets true when the image was cleared with null.
	    	imageChangeListener.onEmptyChanged(null == bm);
	    }
	}
	
	public void setImageDrawable(Drawable d) {
	    super.setImageDrawable(d);
	    if (null != imageChangeListener) {
	    	imageChangeListener.onEmptyChanged(null == d);
	    }
	}
	
	public void setImageResource(int resId) {
		super.setImageResource(resId);
	}
	
	public ImageChangeListener getImageChangeListener() {
		return imageChangeListener;
	}

	public void setImageChangeListener(ImageChangeListener imageChangeListener) {
		this.imageChangeListener = imageChangeListener;
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measureMode = MeasureSpec.getMode(widthMeasureSpec);
		int measureHeightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		// Width wins when bounded; with both sides UNSPECIFIED there is nothing to scale against,
		// so measuring fails.
		if (measureMode == MeasureSpec.EXACTLY
				|| measureMode == MeasureSpec.AT_MOST) {
			exactMeasure = true;
		} else if (measureHeightMode == MeasureSpec.EXACTLY
				|| measureHeightMode == MeasureSpec.AT_MOST) {
			exactMeasure = false;
		} else {
			throw new IllegalStateException(
					"width or height needs to be set to match_parent or a specific dimension");
		}
		
		// Without a drawable or with zero intrinsic width there is no ratio, so the stock
		// ImageView measurement is used.
		if (getDrawable() == null
				|| getDrawable().getIntrinsicWidth() == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		if (exactMeasure) {
			int intrinsicWidth = getDrawable().getIntrinsicWidth();
			int intrinsicHeight = getDrawable().getIntrinsicHeight();
			// Example: width 300 and a 200x100 drawable give height 150; with a height limit of
			// 100 the cap branch gives 100 * 200 / 100 = 200 by 100. Integer division truncates.
			int desiredHeight = widthSize * intrinsicHeight / intrinsicWidth;
			int finalWidth = widthSize;
			int finalHeight = desiredHeight;
			if (heightSize > 0 && desiredHeight > heightSize) {
				finalWidth = heightSize * intrinsicWidth / intrinsicHeight;
				finalHeight = heightSize;
			}
			setScaleType(ScaleType.CENTER_CROP);
			setMeasuredDimension(finalWidth, finalHeight);
		} else {
			//scale to view height
			int padding_height = 0;
			// The grandparent's vertical padding is taken off the measured height only; the width
			// still comes from the full heightSize. The casts need that grandparent to be a
			// RelativeLayout.
			if(getParent() != null && getParent().getParent() != null){
				padding_height += ((RelativeLayout)getParent().getParent()).getPaddingTop();
				padding_height += ((RelativeLayout)getParent().getParent()).getPaddingBottom();
			}
			
			int desiredWidth = heightSize
					* getDrawable().getIntrinsicWidth()
					/ getDrawable().getIntrinsicHeight();
			setMeasuredDimension(desiredWidth, heightSize - padding_height);
		}
	}
	
}
