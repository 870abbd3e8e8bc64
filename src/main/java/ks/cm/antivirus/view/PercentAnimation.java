/*
 * Animates the angle of a PercentSurfaceView from one value to another over a set duration,
 * writing each step into the view's currentAngle field.
 */
package ks.cm.antivirus.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class PercentAnimation extends Animation {
	final PercentSurfaceView view;
	private float startValue = 0.0f;
    private float endValue = 0.0f;
    private float currentValue = 0.0f;
    
    public PercentAnimation( PercentSurfaceView view, float fromValue, float toValue, long duration ){
        super();
        this.view = view;
        currentValue = fromValue;
        startValue = fromValue;
        endValue = toValue;
        this.setDuration(duration);
    }

    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Linear blend of the two ends by the interpolated time: from 20 to 80 at time 0.5 gives
        // (80 - 20) * 0.5 + 20 = 50.
        currentValue = ((endValue - startValue) * interpolatedTime) + startValue;
        
        view.currentAngle = currentValue;
        // try to invalidate view to update angle 
        // on devices 2.3.3 or older that don't support hardware acceleration
        // it returns false so onDraw() is not called
        try{
        	if( HardwareLayerUtils.isHardwareAccelerated(view) ){
	            view.invalidate();
        	}
        }catch ( Exception e ) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Both overrides only pass through to Animation.
	 */
	@Override
	public void setAnimationListener(AnimationListener listener) {
		super.setAnimationListener(listener);
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
	}
    
}
