/*
 * Turns off the view's drawing cache while a percent animation runs and turns it back on when it
 * ends.
 */
package ks.cm.antivirus.view;

import android.view.animation.Animation;

class PercentAnimationListener implements Animation.AnimationListener {
	final PercentSurfaceView view;
    private final float targetValue;
            
	public PercentAnimationListener( PercentSurfaceView view, float value ){
        this.view = view;
        this.targetValue = value;
    }

	@Override
	public void onAnimationStart(Animation animation) {
		view.setDrawingCacheEnabled(false);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.setDrawingCacheEnabled(true);
		// Exact float match: only an animation built with a target of 100 fires
		// scanFinishCallBack, so 99.9 does not.
		if( 100.0f == targetValue ){
			if (view.scanFinishCallBack != null) {
				view.scanFinishCallBack.onComplete();
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
