package ks.cm.antivirus.qrcode.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera for a portrait preview, runs periodic autofocus, switches the torch,
 * hands single preview frames to a decode handler and crops them to the framing rectangle.
 */
public final class CameraManager {

    private static final long AUTO_FOCUS_INTERVAL_MS = 2000L;

    private final Context context;
    private final AutoFocusCallback autoFocusCallback;
    private final Handler focusHandler = new Handler();
    private Camera camera;
    private boolean previewing;
    /** Preview size as the camera delivers it (landscape: width > height). */
    private int previewWidth;
    private int previewHeight;
    private Rect framingRect;
    private Rect framingRectInPreview;

    private Handler previewHandler;
    private int previewMessage;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            Handler target = previewHandler;
            previewHandler = null;
            if (target != null) {
                target.obtainMessage(previewMessage, previewWidth, previewHeight, data).sendToTarget();
            }
        }
    };

    private final Camera.AutoFocusCallback focusDone = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera cam) {
            if (autoFocusCallback != null) {
                autoFocusCallback.onAutoFocus(success);
            }
            focusHandler.postDelayed(focusAgain, AUTO_FOCUS_INTERVAL_MS);
        }
    };

    private final Runnable focusAgain = new Runnable() {
        @Override
        public void run() {
            requestAutoFocus();
        }
    };

    public CameraManager(Context context, AutoFocusCallback autoFocusCallback) {
        this.context = context;
        this.autoFocusCallback = autoFocusCallback;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    /**
     * Opens the camera and shows its preview on the holder. Camera.open throws a RuntimeException
     * when the camera is busy or missing; setPreviewDisplay throws IOException.
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        Camera theCamera = camera;
        if (theCamera == null) {
            theCamera = Camera.open();
            if (theCamera == null) {
                throw new RuntimeException("No camera");
            }
            camera = theCamera;
        }
        theCamera.setPreviewDisplay(holder);
        theCamera.setDisplayOrientation(90);
        Camera.Parameters parameters = theCamera.getParameters();
        Camera.Size size = choosePreviewSize(parameters);
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
            theCamera.setParameters(parameters);
        }
        Camera.Size actual = theCamera.getParameters().getPreviewSize();
        previewWidth = actual.width;
        previewHeight = actual.height;
        framingRect = null;
        framingRectInPreview = null;
    }

    /** The largest supported preview size. */
    private static Camera.Size choosePreviewSize(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (best == null || size.width * size.height > best.width * best.height) {
                    best = size;
                }
            }
        }
        return best;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
            framingRect = null;
            framingRectInPreview = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
            requestAutoFocus();
        }
    }

    public synchronized void stopPreview() {
        focusHandler.removeCallbacks(focusAgain);
        if (camera != null && previewing) {
            camera.cancelAutoFocus();
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
        previewHandler = null;
    }

    private synchronized void requestAutoFocus() {
        if (camera != null && previewing) {
            try {
                camera.autoFocus(focusDone);
            } catch (RuntimeException e) {
                // A camera without autofocus: focus failures are not reported.
            }
        }
    }

    /**
     * The next preview frame goes to the handler as Message(what, arg1=width, arg2=height,
     * obj=the frame bytes).
     */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = what;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    public synchronized void setTorch(boolean on) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    /**
     * The square scan area in screen pixels, centred, 5/8 of the screen's shorter side. It is known
     * before the camera opens, so the screen can lay out its tips around it.
     */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
            int left = (metrics.widthPixels - side) / 2;
            int top = (metrics.heightPixels - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /** The framing rect in the coordinates of the portrait (rotated) preview frame. */
    private synchronized Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            Rect rect = getFramingRect();
            if (rect == null) {
                return null;
            }
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Rotated to portrait, the frame is previewHeight wide and previewWidth high.
            framingRectInPreview = new Rect(rect.left * previewHeight / metrics.widthPixels,
                    rect.top * previewWidth / metrics.heightPixels,
                    rect.right * previewHeight / metrics.widthPixels,
                    rect.bottom * previewWidth / metrics.heightPixels);
        }
        return framingRectInPreview;
    }

    /**
     * A luminance source over the framing rect of a frame already rotated to portrait (width and
     * height are those of the rotated frame), or null without a framing rect.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        if (rect == null) {
            return null;
        }
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }
}
