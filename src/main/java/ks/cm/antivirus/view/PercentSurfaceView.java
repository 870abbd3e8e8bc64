/*
 * Draws a circular progress gauge: a ring, a rotating pointer and a progress bitmap clipped to a
 * wedge from beginAngel to the current angle, with all four bitmaps fetched from BitmapCache by
 * key. setPercent maps 0 to 100 percent onto the angle range and either animates there through
 * PercentAnimation or jumps and invalidates. onSizeChanged sets the draw rectangles and marks the
 * bitmaps for reloading, and onDraw draws nothing until it has run once.
 */
package ks.cm.antivirus.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.drarivik.utils.log.DebugMode;

public class PercentSurfaceView extends View {

    private String progressKey = "key_bitmap_progress";
    private String ringKey = "key_bitmap_ring";

    CompletionListener scanFinishCallBack;

    /**
     * Angles are in degrees with 0 along the positive x axis, growing clockwise on screen, so the
     * default 90 to 450 is one full turn starting at the bottom.
     */
    private int beginAngel = 90;
    private int endAngel = 450;

    private float percent = 0.0f;

    private float targetAngle = beginAngel;

    private final Rect rect = new Rect();
    private RectF rectF = new RectF();
    private final Path path = new Path();
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint();
    private PaintFlagsDrawFilter drawFilter = null;
    private int offsetX = 0;
    private int offsetY = 0;
    private PercentAnimation arcAnimation = null;

    private boolean ready = false;
    private boolean used4Scan = false;
    private boolean needRoundProgressHead = true;
    private boolean usedForSdCardScan = true;
    private boolean needsLoad = false;

    private Bitmap progressBitmap = null;
    private Bitmap ringBitmap = null;
    private Bitmap pointerBitmap = null;
    private Bitmap bgBitmap = null;

    private float baseOffsetX = 0;
    private float baseOffsetY = 0;

    private final float startOffset = 0;
    private float bgStartAngel = 0;

    private int lastWidth = 0;
    private int lastHeight = 0;

    public PercentSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * 需要绘制进度条尾部圆角
     */
    public void setNeedRoundProgressHead(boolean needRoundProgressHead) {
        this.needRoundProgressHead = needRoundProgressHead;
    }

    /**
     * 页面有sdcard扫描功能时，去掉环
     */
    public void setUsedFroSDCardScan(boolean flag) {
        // The ring bitmap is drawn only while this flag is true, which is the default.
        usedForSdCardScan = flag;
    }

    private int topMargin = 0;

    private int leftMargin = 0;

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    private ScanMarker callback = null;

    public ScanMarker getCallback() {

        return callback;
    }

    public void setCallback(ScanMarker callback) {
        this.callback = callback;
    }

    /**
     * 缩放系数
     */
    public float getScale() {
        return 0f;
    }

    /**
     * The angle where the progress wedge ends and from which the pointer's rotation is derived;
     * onDraw reads it on each frame.
     */
    float currentAngle = beginAngel;

    public void setBeginAngel(int beginAngel) {
        this.beginAngel = beginAngel;
        cachedCos = null;
        cachedSin = null;
    }

    public void setEndAngel(int endAngel) {
        this.endAngel = endAngel;
    }

    public void setBgStartAngel(float angel) {
        this.bgStartAngel = angel;
    }

    private void buildProgressPath(RectF oval, float s, float e) {

        // The centre comes from the ring bitmap, so it must be loaded before this runs; the int
        // division happens before the float conversion, e.g. width 301 gives 150.
        float cx = ringBitmap.getWidth() / 2;
        float cy = ringBitmap.getHeight() / 2;

        float mRadius = oval.height() / 2;
        if (oval.width() < oval.height()) {
            mRadius = oval.width() / 2;
        }

        final Path circlePath = path;
        circlePath.reset();
        circlePath.moveTo(cx, cy);

        // Computed for the first s seen after construction or setBeginAngel, which clears them.
        if(cachedCos == null) {
            cachedCos = Math.cos(s*Math.PI/180);
        }
        if(cachedSin == null) {
            cachedSin = Math.sin(s*Math.PI/180);
        }
        circlePath.lineTo((float) (cx + mRadius * cachedCos), (float) (cy + mRadius * cachedSin));

        final float endX = (float) (mRadius * Math.cos(e*Math.PI/180));
        final float endY = (float) (mRadius * Math.sin(e*Math.PI/180));
        final float startX = (float) (mRadius * cachedCos);
        final float startY = (float) (mRadius * cachedSin);

        // 圆角中心位于半径的23/30处
        final float headX = 23 * endX / 30 + cx;
        final float headY = 23 * endY / 30 + cy;
        final float tailX = startX * 23 / 30 + cx;
        final float tailY = startY * 23 / 30 + cy;

        circlePath.lineTo(endX + cx, endY + cy);
        if (needRoundProgressHead) {
            // Each cap is a half circle of radius mRadius / 19.3, about 5.2 for a radius of 100,
            // centred 76.7 from the centre; the head cap sweeps from the end angle, the tail cap
            // from the opposite of the start.
            circlePath.addArc(new RectF(headX - mRadius / 19.3f, headY - mRadius / 19.3f,
                    headX + mRadius / 19.3f, headY + mRadius / 19.3f), e, 180);
        }

        circlePath.addArc(new RectF(tailX - mRadius / 19.3f, tailY - mRadius / 19.3f,
                tailX + mRadius / 19.3f, tailY + mRadius / 19.3f), s + 180, 180);
        // The outer edge sweeps e - s degrees clockwise from s, e.g. 90 to 270 covers the left
        // half of the circle.
        circlePath.addArc(new RectF(cx - mRadius, cy - mRadius, cx + mRadius, cy + mRadius), s, e - s);
        circlePath.close();
    }

    private Double cachedCos = null;
    private Double cachedSin = null;


    /**
     * Duration in ms from the change in percent, not in angle: under 5 points gives 200, otherwise
     * 100 per point capped at 800, e.g. 3 gives 200, 6 gives 600 and 50 gives 800.
     */
    private int calculateDuration(float start, float end) {
        int res = 200;
        if ((end - start) >= 5f) {
            res = (int) ((end - start) * 100f);
        }
        if (res >= 800) {
            res = 800;
        }
        return res;
    }

    /**
     * @param f 设定进度
     */
    public void setPercent(float f) {

        // Equal values return early, so repeating a percent starts no animation and does not
        // invalidate.
        if (this.percent == f) {
            return;
        }

        // Only an increase of at least one point animates; decreases, small steps and scan mode
        // jump straight to the angle. E.g. 0 to 50 with the default range animates from 90 to 90 +
        // 360 * 50 / 100 = 270 degrees over 800 ms.
        if (f - this.percent >= 1.0f && used4Scan == false) {
            float start = ((endAngel - beginAngel) * this.percent / 100f + beginAngel);
            targetAngle = ((endAngel - beginAngel) * f / 100f) + beginAngel;
            arcAnimation = new PercentAnimation(this, start, targetAngle, calculateDuration(percent, f));
            arcAnimation.setInterpolator(new LinearInterpolator());
            super.startAnimation(arcAnimation);
            // The listener gets the new percent f, while this.percent is updated below straight
            // away, before the animation ends.
            arcAnimation.setAnimationListener(new PercentAnimationListener(this, f));

        } else {
            currentAngle = (beginAngel + (endAngel - beginAngel) * f / 100F);
            postInvalidate();
        }
        this.percent = f;
    }


    /**
     * @return 获得进度
     */
    public float getPercent() {
        return this.percent;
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

    /**
     * The progress clip and the drawn bitmap area take the view's size; the bitmaps are fetched
     * again on the next draw.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rect.set(0, 0, w, h);
        rectF.set(rect);
        needsLoad = true;
        ready = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (ready == false) {
            return;
        }

        canvas.setDrawFilter(drawFilter);

        canvas.save();
        // The translation and the later clip both last until restore, so the fps text below is
        // drawn untranslated and unclipped.
        canvas.translate(baseOffsetX + offsetX, baseOffsetY + offsetY);

        if(needsLoad) {
            //recreate
            needsLoad = false;
            BitmapCache bitmapCache = BitmapCache.getInstance(getContext());
            // Bitmaps are looked up once per size change; a null result just skips that layer in
            // the draws below.
            progressBitmap = bitmapCache.getBitmap(progressKey);
            ringBitmap = bitmapCache.getBitmap(ringKey);
            pointerBitmap = bitmapCache.getBitmap("key_bitmap_pointer");
            bgBitmap = bitmapCache.getBitmap("key_bitmap_bg");
        }


        if (ringBitmap != null && usedForSdCardScan) {
            // A bitmap recycled by the cache is fetched again by its key before drawing, here and
            // for the other three layers.
            if (ringBitmap.isRecycled()) {
                ringBitmap = BitmapCache.getInstance(getContext()).getBitmap(ringKey);
            }
            canvas.drawBitmap(ringBitmap, startOffset, startOffset, paint);
        }

        if (pointerBitmap != null) {
            // The pointer turns by the progress swept so far, less bgStartAngel, about its own
            // centre, e.g. currentAngle 270 with begin 90 and offset 0 rotates it 180 degrees.
            matrix.setRotate(currentAngle - beginAngel - bgStartAngel, pointerBitmap.getWidth() / 2, pointerBitmap.getHeight() / 2);
            if(pointerBitmap.isRecycled()) {
                pointerBitmap = BitmapCache.getInstance(getContext()).getBitmap("key_bitmap_pointer");
            }
            canvas.drawBitmap(pointerBitmap, matrix, paint);
        }

        if (progressBitmap != null) {

            // The progress and bg bitmaps are drawn only inside the wedge, so they show just the
            // swept part; a failing clipPath is ignored and they draw unclipped.
            buildProgressPath(rectF, beginAngel, currentAngle);
            try {
                canvas.clipPath(path);
            } catch (Exception e) {
                // 裁剪失败时忽略
            }
            if (progressBitmap.isRecycled()) {
                progressBitmap = BitmapCache.getInstance(getContext()).getBitmap(progressKey);
            }
            canvas.drawBitmap(progressBitmap, rect, rect, paint);

            if (bgBitmap != null) {
                if(bgBitmap.isRecycled()) {
                    bgBitmap = BitmapCache.getInstance(getContext()).getBitmap("key_bitmap_bg");
                }
                canvas.drawBitmap(bgBitmap, rect, rect, paint);
            }

        }

        canvas.restore();

        if (debugFps) {
            //进入瞬间记录时间相关
            if (lastFrameTime == -1) {
                lastFrameTime = SystemClock.elapsedRealtime();
                frameCount = 0;
            }

            long curTime = SystemClock.elapsedRealtime();
            long frameDurationTime = curTime - lastFrameTime;

            //绘制fps值
            canvas.drawText(fps + " fps", 40, 40, fpsPaint);

            // Once a quarter second or more has passed, fps becomes the frames counted over the
            // elapsed time, e.g. 15 frames in 300 ms gives 50.
            if (frameDurationTime > 250) {
                //累计若干帧,重新计算fps
                fps = 1000.0f / frameDurationTime * frameCount;
                lastFrameTime = curTime;
                frameCount = 0;
            }
            frameCount++;
        }
    }


    private final boolean debugFps = DebugMode.enabled;
    private long lastFrameTime = -1;
    private int frameCount;
    private float fps;
    private Paint fpsPaint;

    public void setUsed4Scan(boolean flag) {
        // When true, setPercent never animates and sets the angle directly.
        this.used4Scan = flag;
    }


    public CompletionListener getScanFinishCallBack() {
        return scanFinishCallBack;
    }

    public void setScanFinishCallBack(CompletionListener scanFinishCallBack) {
        this.scanFinishCallBack = scanFinishCallBack;
    }

}
