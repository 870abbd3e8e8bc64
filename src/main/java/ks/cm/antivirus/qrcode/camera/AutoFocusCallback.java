package ks.cm.antivirus.qrcode.camera;

/**
 * Told the outcome of each autofocus attempt CameraManager makes while the preview runs.
 */
public interface AutoFocusCallback {
    void onAutoFocus(boolean success);
}
