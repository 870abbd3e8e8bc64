/*
 * RelativeLayout that clips its children to a rounded rectangle, using the four padding values
 * read at construction as corner radii. The padding itself is then set to zero, so children are
 * not inset.
 */
package ks.cm.antivirus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RoundRectLayout extends RelativeLayout {

	private int paddingTop = 0;
	private int paddingRight = 0;
	private int paddingLeft = 0;
	private int paddingBottom = 0;
	
	float[] radii = new float[8];
	Path clipPath = new Path();
	RectF clipRect = new RectF();

	public RoundRectLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		cachePadding(context);
	}

	public void cachePadding(Context context) {
		paddingTop = getPaddingTop();
		paddingLeft = getPaddingLeft();
		paddingRight = getPaddingRight();
		paddingBottom = getPaddingBottom();
		// Calling this again later reads the zeroed padding and squares every corner, unless
		// padding was set in between.
		setPadding(0, 0, 0, 0);
	}
	
	//关闭硬件加速
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		try {
			HardwareLayerUtils.switchToSoftwareLayer(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		final String className = canvas.getClass().getName();
		// Only a canvas of exactly this class gets the clip; any subclass draws the children
		// unclipped.
		if(!className.equals("android.graphics.Canvas")) {
			super.dispatchDraw(canvas);
			return;
		}
		
		canvas.save();
		// Radii run clockwise from the top-left, so left sets that corner, top the top-right,
		// right the bottom-right and bottom the bottom-left; e.g. paddingLeft 12 alone rounds only
		// the top-left corner.
		radii[0] = paddingLeft;
		radii[1] = paddingLeft;
		radii[2] = paddingTop;
		radii[3] = paddingTop;
		radii[4] = paddingRight;
		radii[5] = paddingRight;
		radii[6] = paddingBottom;
		radii[7] = paddingBottom;
		
		clipRect.set(0, 0, getWidth(), getHeight());
		
		clipPath.reset();
		clipPath.addRoundRect(clipRect, radii, Path.Direction.CCW);
		
		canvas.clipPath(clipPath);
		super.dispatchDraw(canvas);
		canvas.restore();
	}

	public int getRigPadding() {
		return paddingRight;
	}

	public int getLefPadding() {
		return paddingLeft;
	}

	public int getBtmPadding() {
		return paddingBottom;
	}

	public int getTpPadding() {

		return paddingTop;
	}
}
