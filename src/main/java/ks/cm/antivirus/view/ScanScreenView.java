/*
 * RelativeLayout that, when backgroundPaint is set, paints the whole canvas with it in onDraw
 * before the normal drawing; both constructors also keep the context.
 */
package ks.cm.antivirus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ScanScreenView extends RelativeLayout {
	private int scanProgress = 0;
	private int scanAlpha = 0;
	private Paint backgroundPaint = null;
	private Context context;
	
	public ScanScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ScanScreenView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	protected void onDraw(Canvas canvas) {
		// With a null paint nothing extra is drawn and the layout draws as usual.
		if(backgroundPaint != null)
			canvas.drawPaint(backgroundPaint);
		super.onDraw(canvas);
	}
}
