/*
 * ListView that draws one extra header view over its rows. The adapter, which must implement
 * PinnedHeaderAdapter, decides per position whether the header is hidden, pinned or being pushed
 * off, and fills it through configurePinnedHeader. The header is measured and laid out with the
 * list and drawn after the children. While it is visible, taps on it are consumed, and a completed
 * tap calls the adapter's reset.
 */
package ks.cm.antivirus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

class PinnedHeaderListView extends ListView {
	
	private View headerView;
	private PinnedHeaderAdapter sectionAdapter;
	private int headerWidth;
	private int headerHeight;
	private boolean headerVisible;
	private float downX;
	private float downY;

	@SuppressWarnings("unused" )
    public PinnedHeaderListView(Context context, AttributeSet attrs) {
	    super(context, attrs);
    }

	@SuppressWarnings("unused" )
    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
    }
	
	/**
	 * The view pinned over the rows; the adapter's configurePinnedHeader fills it.
	 */
	void setHeaderView(View view) {
	    headerView = view;
	    requestLayout();
	}

	/**
	 * The adapter must implement PinnedHeaderAdapter or the cast throws. A null adapter leaves
	 * sectionAdapter null, and then updateHeader does nothing.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
	    super.setAdapter(adapter);
	    sectionAdapter = (PinnedHeaderAdapter)adapter;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    if( headerView != null ) {
	    	// Measured with the list's own specs; the size is kept for the layout calls and as the
	    	// touch hit area.
	    	measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
	    	headerWidth = headerView.getMeasuredWidth();
	    	headerHeight = headerView.getMeasuredHeight();
	    }
	}
	
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

	    if( headerView != null ) {
	    	headerView.layout(0, 0, headerWidth, headerHeight);
	    	updateHeader(getFirstVisiblePosition());
	    }
    }

	/**
	 * getPinnedHeaderState selects the header mode: 0 hides it, 1 pins it opaque at the top, 2
	 * lets the first row push it up. Other values leave headerVisible as it was.
	 */
	void updateHeader(int pos) {
		if(headerView == null || sectionAdapter == null) {
			return;
		}
		int alpha = 255;
		int topY = 0;
		int translation;
    	switch( sectionAdapter.getPinnedHeaderState(pos) ) {
    	case 0:
    		headerVisible = false;
    		break;
    	case 1:
    		sectionAdapter.configurePinnedHeader(headerView, pos, alpha);
		    if( headerView.getTop() != topY ) {
		    	headerView.layout(0, topY, headerWidth, headerHeight + topY);
		    }
    		headerVisible = true;
    		break;
    	case 2:
    	    View firstView = getChildAt(0);
	    	if(firstView != null) {
			    // The header moves up by as much as it overhangs the first row's bottom and fades
			    // in step, e.g. bottom 30 and header height 50 give topY -20 and alpha 255 * 30 /
			    // 50 = 153.
			    translation = firstView.getBottom();
			    int height = headerView.getHeight();
			    if( translation < height ) {
			    	topY = translation - height;
			    	// Guards the division below against a header with no height.
			    	if( height == 0 )
			    		height = 1;
			    	alpha = 255 * (topY + height) / height;
			    }
			    sectionAdapter.configurePinnedHeader(headerView, pos, alpha);
			    // The header is laid out again only when its top changes.
			    if( headerView.getTop() != topY ) {
			    	headerView.layout(0, topY, headerWidth, headerHeight + topY);
			    }
			    headerVisible = true;
		    }
    		break;
    	}
    }
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
	    super.dispatchDraw(canvas);
	    // Drawn after the rows so that it sits on top of them.
	    if( headerVisible )
	    	drawChild(canvas, headerView, getDrawingTime());
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		if(!headerVisible){
			return super.onTouchEvent(ev);
		}
		
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// The hit area is the header's measured size at the top left, wherever the header has
			// been shifted to.
			if(downX <= headerWidth && downY <= headerHeight){
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			float x = ev.getX();
			float y = ev.getY();

			float dx = Math.abs(x - downX);
			float dy = Math.abs(y - downY);

			// A tap counts only if the release is inside the header area and moved no more than
			// the header's size from the press.
			if(x <= headerWidth && y <= headerHeight && dx <= headerWidth && dy <= headerHeight){
				if(headerView != null){
					sectionAdapter.reset();
				}
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
