/*
 * Loading indicator that inflates its layout by resource name and starts spinning its image
 * endlessly as soon as it is constructed.
 */
package com.drarivik.krcmd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class RcmdLoadView extends RelativeLayout {
	private ImageView loadingView;

	public RcmdLoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Layout and view ids are resolved by name at runtime through ResourceHelper, not through
		// generated R constants.
		LayoutInflater.from(context).inflate(ResourceHelper.getResourceId(context, "layout", "market_loading_view"), this);
		loadingView = (ImageView) findViewById(ResourceHelper.getResourceId(context, "id", "loading_cicle"));
		startSpinner();
	}
	
	private void startSpinner(){
		// Rotating from 359 to 0 degrees turns the image counter-clockwise around its own centre,
		// which is 0.5 of its width and 0.5 of its height.
		RotateAnimation r = new RotateAnimation(359f, 0f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        // One full turn takes 800 ms at constant speed and restarts forever.
        r.setDuration(800L);
        r.setRepeatMode(Animation.RESTART);
        r.setRepeatCount(Animation.INFINITE);
        r.setInterpolator(new LinearInterpolator());

        loadingView.startAnimation(r);
	}

}
