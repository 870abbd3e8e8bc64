/*
 * ScrollView that forwards every scroll position change to one optional listener after the base
 * class has handled it. Setting a new listener replaces the old one, and setting null stops the
 * forwarding.
 */
package ks.cm.antivirus.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollViewExt extends ScrollView {

	private ScrollViewListener scrollViewListener = null;
	
	public ScrollViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
    public ScrollViewExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
    	this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The base call runs first, so the scroll state is already updated when the listener sees
        // it.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
        	scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
