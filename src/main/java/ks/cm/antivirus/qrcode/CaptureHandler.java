/*
 * Runs one scan loop between the camera, the decode thread and the capture activity. The
 * constructor starts the decode thread and the preview, then asks for a frame, and the decode
 * thread answers each frame with decode_succeeded or decode_failed. A failure asks at once for the
 * next frame, while a success hands the result to the activity and stops the loop until
 * restart_preview arrives. state keeps restarts from requesting frames at the wrong time, and
 * quitSynchronously ends the loop.
 */
package ks.cm.antivirus.qrcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alterel.security_qrcode.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;

import java.util.Collection;
import java.util.Map;

import ks.cm.antivirus.qrcode.camera.CameraManager;

/**
 * The capture screen's handler: it runs the decode thread, asks the camera for one preview frame
 * at a time and hands a decoded result to the activity.
 */
final class CaptureHandler extends Handler {

    private final CaptureActivity activity;
    private final DecodeThread decodeThread;
    private final CameraManager cameraManager;
    private ScanState state;

    /** Starts the decode thread and the preview; the preview start can throw RuntimeException. */
    CaptureHandler(CaptureActivity activity, Collection<BarcodeFormat> decodeFormats,
            Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
        this.activity = activity;
        decodeThread = new DecodeThread(activity, decodeFormats, baseHints, characterSet,
                new ViewfinderPointCallback(activity.getViewfinderView()));
        decodeThread.start();
        // SUCCESS here lets the restartPreviewAndDecode call below pass its state check and
        // request the first frame.
        state = ScanState.SUCCESS;
        this.cameraManager = cameraManager;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
        case R.id.restart_preview:
            restartPreviewAndDecode();
            break;
        case R.id.decode_succeeded:
            // Back in SUCCESS, a later restart_preview message can start the loop again.
            state = ScanState.SUCCESS;
            Bundle bundle = message.getData();
            Bitmap barcode = null;
            float scaleFactor = 1.0f;
            if (bundle != null) {
                byte[] compressed = bundle.getByteArray("barcode_bitmap");
                if (compressed != null) {
                    barcode = BitmapFactory.decodeByteArray(compressed, 0, compressed.length);
                }
                // A bundle without this float gives 0.0f; only a missing bundle keeps 1.0f.
                scaleFactor = bundle.getFloat("barcode_scaled_factor");
            }
            activity.handleDecode((Result) message.obj, barcode, scaleFactor);
            break;
        case R.id.decode_failed:
            // The frame held no code: decode the next one.
            state = ScanState.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            break;
        }
    }

    void quitSynchronously() {
        // Not SUCCESS, so a queued restart_preview no longer requests frames.
        state = ScanState.DONE;
        cameraManager.stopPreview();
        Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
        quit.sendToTarget();
        try {
            // Waits at most half a second for the decode thread; the results it already posted are
            // then dropped, so the activity gets none after quitting.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    private void restartPreviewAndDecode() {
        if (state == ScanState.SUCCESS) {
            state = ScanState.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            activity.drawViewfinder();
        }
    }
}
