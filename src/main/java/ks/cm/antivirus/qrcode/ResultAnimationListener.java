/*
 * Turns an animation into a repeating one when a run ends: the end callback sets a 5000 ms start
 * offset and infinite repeats, then starts the animation again.
 */
package ks.cm.antivirus.qrcode;

import android.view.animation.Animation;

class ResultAnimationListener implements Animation.AnimationListener {
    
    final QrResultDialog resultDialog;
    
    ResultAnimationListener(QrResultDialog resultDialog) {                
        this.resultDialog = resultDialog;
    }

    @Override
    public void onAnimationStart(final Animation animation) {
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        animation.setStartOffset(5000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.start();
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
    }

}
