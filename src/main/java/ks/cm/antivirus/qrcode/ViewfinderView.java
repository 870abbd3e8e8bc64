/*
 * Draws the scanner overlay above the camera preview. The framing rectangle comes from the
 * CameraManager on the first draw that can get one and is then kept, so nothing is drawn until
 * setCameraManager has been called and the manager returns a rectangle. Each draw darkens the area
 * outside the rectangle. It then draws either corner brackets with a thin outline or, in success
 * mode, a laser-coloured outline. Last comes an overlay bitmap or a pulsing laser line whose draw
 * schedules the next redraw 80 ms later.
 */
package ks.cm.antivirus.qrcode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.alterel.security.util.ViewUtils;
import com.alterel.security_qrcode.R;
import com.google.zxing.ResultPoint;

import ks.cm.antivirus.qrcode.camera.CameraManager;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder
 * rectangle and partial transparency outside it, as well as the laser scanner
 * animation.
 *
 */
public final class ViewfinderView extends View {

    /**
     * Alpha per laser frame; onDraw takes one entry per draw and wraps after the eighth.
     */
    private static final int[] ALPHA_TABLE = new int[]{
            0x00, 0x40, 0x80, 0xC0, 0xFF, 0xC0, 0x80, 0x40
    };

    private final Paint paint;
    private Bitmap overlayBitmap;
    private final int maskColor;
    private final int cornerColor;
    private final int laserColor;

    private int alphaIndex;

    /**
     * 扫描框
     */
    private Rect framingRect;

    private CameraManager cameraManager;

    private boolean successMode;

    /**
     * This constructor is used when the class is built from an XML resource.
     *
     * @param context The Context in which we are running
     * @param attrs
     */
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        cornerColor = resources.getColor(R.color.gen_txt_symbol_white);
        laserColor = resources.getColor(R.color.qrcode_laser_color);

        alphaIndex = 0;
        successMode = false;
    }

    public void setCameraManager(CameraManager cameraManager){
        this.cameraManager = cameraManager;
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        // A null result leaves framingRect null, so the next draw asks the manager again.
        if (framingRect == null) {
            if(cameraManager != null) {
                framingRect = cameraManager.getFramingRect();
            } else {
                return;
            }
            if (framingRect == null) {
                return;
            }
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(maskColor);
        paint.setStyle(Paint.Style.FILL);
        // Four strips cover everything outside the rectangle. On a 1080 by 1920 canvas with a
        // rectangle from (240, 660) to (840, 1260), the top strip spans rows 0 to 660 at full
        // width. The side strips span columns 0 to 240 and 840 to 1080 between rows 660 and 1260.
        // The bottom strip spans rows 1260 to 1920.
        canvas.drawRect(0, 0, width, framingRect.top, paint);
        canvas.drawRect(0, framingRect.top, framingRect.left, framingRect.bottom,
                paint);
        canvas.drawRect(framingRect.right, framingRect.top, width,
                framingRect.bottom, paint);
        canvas.drawRect(0, framingRect.bottom, width, height, paint);

        float strokeWidth = ViewUtils.dpToPx(getContext(), 4);
        float lineWidth = ViewUtils.dpToPx(getContext(), 15);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        if (!successMode) {

            // Each corner is a horizontal and a vertical stroke of lineWidth, pushed outward by
            // strokeWidth. With widths 4 and 15, the top-left horizontal runs from left - 4 to
            // left + 11 at y = top - 2, so its centred 4 px stroke covers rows top - 4 to top and
            // stays outside the rectangle.
            paint.setColor(cornerColor);

            //绘制4个角
            canvas.drawLine(framingRect.left - strokeWidth , framingRect.top - (strokeWidth / 2),
                    framingRect.left - strokeWidth + lineWidth, framingRect.top - (strokeWidth / 2), paint);
            canvas.drawLine(framingRect.left - (strokeWidth / 2), framingRect.top - strokeWidth,
                    framingRect.left - (strokeWidth / 2), framingRect.top - strokeWidth + lineWidth, paint);

            canvas.drawLine(framingRect.right + strokeWidth - lineWidth, framingRect.top - (strokeWidth / 2),
                    framingRect.right + strokeWidth, framingRect.top - (strokeWidth / 2), paint);
            canvas.drawLine(framingRect.right + (strokeWidth / 2)  , framingRect.top - strokeWidth,
                    framingRect.right + (strokeWidth / 2)  , framingRect.top - strokeWidth + lineWidth, paint);

            canvas.drawLine(framingRect.left - strokeWidth, framingRect.bottom + (strokeWidth / 2),
                    framingRect.left - strokeWidth + lineWidth, framingRect.bottom + (strokeWidth / 2), paint);
            canvas.drawLine(framingRect.left - (strokeWidth / 2), framingRect.bottom + strokeWidth - lineWidth,
                    framingRect.left - (strokeWidth / 2), framingRect.bottom + strokeWidth, paint);

            canvas.drawLine(framingRect.right + strokeWidth - lineWidth, framingRect.bottom + (strokeWidth / 2),
                    framingRect.right + strokeWidth, framingRect.bottom + (strokeWidth / 2), paint);
            canvas.drawLine(framingRect.right + (strokeWidth / 2), framingRect.bottom + strokeWidth - lineWidth,
                    framingRect.right + (strokeWidth / 2), framingRect.bottom + strokeWidth, paint);

        }

        // Only the normal outline is thinned to 1 dp; the success outline keeps the 4 dp stroke
        // set above.
        if(!successMode) {
            //绘制外面的扫描框
            strokeWidth = ViewUtils.dpToPx(getContext(), 1);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawRect(framingRect, paint);
        } else {
            paint.setColor(laserColor);
            canvas.drawRect(framingRect, paint);
        }

        // Draw a "laser scanner" line through the middle to show
        // decoding is active
        if (overlayBitmap != null) {
            // Applied to whatever colour the paint last held, since drawBitmap uses only the
            // paint's alpha here.
            paint.setAlpha(160);
            canvas.drawBitmap(overlayBitmap, null, framingRect, paint);
        } else {
            paint.setColor(laserColor);

            paint.setStrokeWidth(3);
            // setAlpha comes after setColor because setColor also replaces the alpha with the
            // colour's own.
            paint.setAlpha(ALPHA_TABLE[alphaIndex]);
            alphaIndex = (alphaIndex + 1) % ALPHA_TABLE.length;
            // Integer middle row: a rectangle with top 660 and height 600 puts the line at row
            // 960.
            int middle = framingRect.height() / 2 + framingRect.top;
            canvas.drawLine(framingRect.left + 2, middle, framingRect.right - 1, middle, paint);

            // Request another update at the animation interval, but only
            // repaint the laser line, not the entire viewfinder mask.
            postInvalidateDelayed(80L, framingRect.left - 6, framingRect.top - 6, framingRect.right + 6, framingRect.bottom + 6);
        }
    }

    public void clearBitmap() {
        // The field is cleared before recycle so no later draw reads a recycled bitmap; invalidate
        // then redraws with the laser line.
        Bitmap temp = overlayBitmap;
        overlayBitmap = null;
        if (temp != null) {
            temp.recycle();
        }
        invalidate();
    }

    public void addPossibleResultPoint(ResultPoint point) {

    }


    /**
     * 开启成功的面板
     */
    public void enableSuccessMode(){
        // Changes only the flag; the success outline appears on the next onDraw.
        successMode = true;
    }

    /**
     * 关闭成功的面板
     */
    public void disableSuccessMode(){
        successMode = false;
    }

}
