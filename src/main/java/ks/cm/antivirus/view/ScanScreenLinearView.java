/*
 * LinearLayout that fills its whole canvas with backgroundPaint before its own drawing, when that
 * paint is set.
 */
package ks.cm.antivirus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ScanScreenLinearView extends LinearLayout {
	private int scanProgress = 0;
	private int scanAlpha = 0;
	private Paint backgroundPaint = null;
	private Context context;
	
	public ScanScreenLinearView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	protected void onDraw(Canvas canvas) {
		// The fill comes first so the normal drawing and the children end up above it.
		if(backgroundPaint != null)
			canvas.drawPaint(backgroundPaint);
		super.onDraw(canvas);
	}
}
