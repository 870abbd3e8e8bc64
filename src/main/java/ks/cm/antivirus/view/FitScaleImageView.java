/*
 * Measures an ImageView so that a zero width or height is filled in from the drawable's aspect
 * ratio, while a non-zero pair is taken as given. The spec sizes are used whatever their mode.
 */
package ks.cm.antivirus.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 图片拉伸，{@link #onMeasure(int, int)}将参照宽度(或高度)的变化而按比例同缩放
 */
public class FitScaleImageView extends ImageView {

    public FitScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FitScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            Drawable d = getDrawable();
            if (d == null) {
                // With no drawable the view measures 0 x 0, whatever the specs.
                this.setMeasuredDimension(0, 0);
                return;
            }
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = View.MeasureSpec.getSize(heightMeasureSpec);

            //如果都为0（未指定），则测量结果为0
            if (height == 0 && width == 0) {
                this.setMeasuredDimension(width, height);
            } else if (height == 0 && width != 0) {
                // E.g. width 300 and a 200 x 100 drawable give height 100 * 300 / 200 = 150;
                // integer division truncates, and a zero intrinsic width throws, which the catch
                // hands to the default measuring.
                height = d.getIntrinsicHeight() * width / d.getIntrinsicWidth();
                this.setMeasuredDimension(width, height);
            } else if (width == 0 && height != 0) {
                width = d.getIntrinsicWidth() * height / d.getIntrinsicHeight();
                this.setMeasuredDimension(width, height);
            } else {
                this.setMeasuredDimension(width, height);
            }
        } catch (Exception e) {
            //出错时交给父类测量，保证已设置测量尺寸
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
