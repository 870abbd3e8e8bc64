/*
 * Opens the camera for a CaptureActivity inside a Runnable, then gives the activity a
 * CaptureHandler once the driver is open. A SurfaceHolder is required, and a camera that is
 * already open makes the run return at once. If opening fails and the activity has an error
 * dialog, that dialog is shown and a QrcodeScanReport is sent.
 */
package ks.cm.antivirus.qrcode;

import android.view.SurfaceHolder;

import java.io.IOException;

import ks.cm.antivirus.task.QrcodeScanReport;

/**
 * A {@link Runnable} performing camera initialization asynchronously.
 */
class CameraOpener implements Runnable {
    final CaptureActivity activity;
    SurfaceHolder surfaceHolder;

    public CameraOpener(final CaptureActivity activity, final SurfaceHolder surfaceHolder) {
        this.activity = activity;
        this.surfaceHolder = surfaceHolder;
    }

    @Override
    public void run() {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (activity.cameraManager.isOpen()) {
            return;
        }
        try {
            activity.cameraManager.openDriver(surfaceHolder);
            // Created only when none exists, so a later run keeps the existing handler with its
            // decode formats and character set.
            if (activity.handler == null) {
                activity.handler = new CaptureHandler(activity, activity.decodeFormats,
                        null, activity.characterSet, activity.cameraManager);
            }
        } catch (IOException | RuntimeException re) {
            // The camera could not be started: show the error dialog
            if (activity.errorDialog != null) {
                activity.errorDialog.show();
                new QrcodeScanReport((byte) 2, (byte) 13, 0, 0).report();
            }
        }
    }
}
