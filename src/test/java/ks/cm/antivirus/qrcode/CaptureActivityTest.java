/*
 * Exercises the QR scanning screen under Robolectric with native graphics, using shadow cameras.
 * Each test starts the activity and calls surfaceCreated by hand, then drives the camera through
 * its shadow: it feeds a preview frame that frame builds, fires autofocus callbacks or makes open
 * and setPreviewDisplay fail. Results are read from the history store, the latest dialog, started
 * intents and activity fields. Scanning and some UI changes happen later on the main looper, so
 * tests idle it or advance its clock before asserting, and each test pauses the activity at the
 * end so the camera is released.
 */
package ks.cm.antivirus.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alterel.security_qrcode.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.qrcode.history.HistoryManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest {

    /** A landscape Y plane, white, with a QR code of text in its centre. */
    static byte[] frame(String text, int width, int height) throws Exception {
        // The code is a third of the shorter side: for 640x480 it is 160 pixels, placed at left
        // 240 and top 160.
        int side = Math.min(width, height) / 3;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] y = new byte[width * height];
        // A white background means only the code's dark modules are 0 in the luminance plane.
        java.util.Arrays.fill(y, (byte) 255);
        int left = (width - side) / 2, top = (height - side) / 2;
        for (int r = 0; r < side; r++)
            for (int c = 0; c < side; c++)
                if (code.get(c, r)) y[(top + r) * width + left + c] = 0;
        return y;
    }

    /** A camera that another app holds: opening it fails as on a device. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /** A camera whose preview cannot be put on the surface: the driver fails with an I/O error. */
    @Implements(Camera.class)
    public static class NoPreviewCamera extends ShadowCamera {
        @Implementation
        protected void setPreviewDisplay(SurfaceHolder holder) {
            // IOException is checked and setPreviewDisplay cannot declare it here, so raise is
            // called with T bound to RuntimeException to get past the compiler while the
            // IOException itself is thrown.
            CaptureActivityTest.<RuntimeException>raise(new IOException("setPreviewSurface failed"));
        }
    }

    /** Throws the checked exception from a method that does not declare it, as the driver does. */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> void raise(Throwable t) throws T {
        // The cast to a type variable is erased and never checked at run time, so the original
        // throwable is thrown unchanged.
        throw (T) t;
    }

    static ActivityController<CaptureActivity> startWithSurface() {
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        CaptureActivity activity = controller.get();
        // The surface callback is invoked directly with the preview view's holder, so the activity
        // goes on to open the camera and start the preview as it would once a surface exists.
        activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.preview_view)).getHolder());
        return controller;
    }

    @Test
    public void aPreviewFrameWithAQrCodeIsSavedAndShown() throws Exception {
        ActivityController<CaptureActivity> controller = startWithSurface();
        CaptureActivity activity = controller.get();
        // The camera is held in a private field of the camera manager, so it is read by reflection
        // to reach its shadow.
        Camera camera = ReflectionHelpers.getField(activity.cameraManager, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is built at the camera's preview size, so its byte length and layout match
        // what the decoder expects.
        shadowOf(camera).invokePreviewCallback(frame("scan me", size.width, size.height));

        HistoryManager history = new HistoryManager(activity);
        // Decoding finishes off the main thread, so this polls up to 100 times at 50 ms (about 5
        // seconds), idling the main looper each time so posted results are handled and saved.
        for (int i = 0; i < 100 && history.getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("scan me", history.getItems().get(0).getResult().getText());
        // The clock is moved 200 ms on so a result dialog posted with a delay gets shown.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        ViewfinderView viewfinder = activity.getViewfinderView();
        Bitmap drawn = Bitmap.createBitmap(viewfinder.getWidth(), viewfinder.getHeight(), Bitmap.Config.ARGB_8888);
        viewfinder.draw(new Canvas(drawn));
        Rect rect = activity.cameraManager.getFramingRect();
        // A pixel on the left edge of the framing rectangle, at its vertical centre, is expected
        // to hold the laser colour after the viewfinder draws.
        assertEquals(activity.getResources().getColor(R.color.qrcode_laser_color),
                drawn.getPixel(rect.left, rect.centerY()));
        controller.pause();
    }

    @Test
    public void flashMenuAndGalleryButtons() {
        ActivityController<CaptureActivity> controller = startWithSurface();
        CaptureActivity activity = controller.get();
        Camera camera = ReflectionHelpers.getField(activity.cameraManager, "camera");
        TextView flash = (TextView) activity.findViewById(R.id.flash_icon);
        flash.performClick();
        // The first click turns the torch on and changes the icon text; the second click sets the
        // flash mode back to off.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertEquals(activity.getString(R.string.iconfont_flash_on), flash.getText().toString());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        activity.findViewById(R.id.setting_icon).performClick();
        PopupWindow menu = activity.settingMenu;
        assertTrue(menu.isShowing());
        // The value is read through isQrAskEnabled and the toggle is checked through
        // isAskBeforeOpenLink, so both getters are expected to reflect the same stored setting.
        boolean ask = GlobalPref.getInstance().isQrAskEnabled();
        menu.getContentView().findViewById(R.id.ask_item).performClick();
        assertEquals(!ask, GlobalPref.getInstance().isAskBeforeOpenLink());
        // The menu is expected to close only after a delay, so the clock is moved 500 ms before
        // checking.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(menu.isShowing());

        activity.findViewById(R.id.setting_icon).performClick();
        menu.getContentView().findViewById(R.id.history_item).performClick();
        // getNextStartedActivity removes the intent it returns, so the gallery check afterwards
        // sees only the intent from the picture button.
        assertEquals(HistoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.picture_icon).performClick();
        assertEquals(LocalImageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        controller.pause();
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void aBusyCameraShowsTheErrorDialogAndItsOkSendsTheQuitReport() {
        // BusyCamera makes Camera.open throw, so the error dialog is expected to be showing as
        // soon as the activity starts.
        CaptureActivity activity = startWithSurface().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_btn_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        Intent quit = null;
        // The last started service whose quit flag is set is kept; if none is found, quit stays
        // null and the code check fails with a NullPointerException.
        for (Intent started : shadowOf(activity).getAllStartedServices()) {
            if (started.getBooleanExtra("extra_service_report_quit", false)) quit = started;
        }
        assertEquals(14, quit.getByteExtra("extra_service_report_quit_code", (byte) 0));
    }

    @Test
    @Config(shadows = NoPreviewCamera.class)
    public void aDriverIoErrorShowsTheErrorDialogOnStartAndOnResume() {
        ActivityController<CaptureActivity> controller = startWithSurface();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Clearing the dialogs shown at start means the next check can only pass on a dialog shown
        // again during resume.
        ShadowDialog.reset();
        controller.pause().resume();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        controller.pause();
    }

    @Test
    public void threeFailedFocusesShowTheFocusTip() {
        ActivityController<CaptureActivity> controller = startWithSurface();
        CaptureActivity activity = controller.get();
        Camera camera = ReflectionHelpers.getField(activity.cameraManager, "camera");
        for (int i = 0; i < 3; i++) {
            // Each failed focus is followed by 2 seconds of clock so any delayed retry runs; after
            // the third the second tip is shown, and after 3 more seconds the third.
            shadowOf(camera).invokeAutoFocusCallback(false, camera);
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        }
        assertEquals(activity.getString(R.string.intl_qr_mainpage_tips2), activity.tipsTxt.getText().toString());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.intl_qr_mainpage_tips3), activity.tipsTxt.getText().toString());
        controller.pause();
    }

    @Test
    public void pauseReleasesTheCameraAndResumeReopensItAfterTheDelay() {
        ActivityController<CaptureActivity> controller = startWithSurface();
        Camera first = ReflectionHelpers.getField(controller.get().cameraManager, "camera");
        controller.pause();
        // Pausing is expected to release the camera object that was opened at start.
        assertTrue(shadowOf(first).isReleased());
        controller.resume();
        // The camera reopens only after a delay, so the clock is moved on before the field is read
        // again; it now holds a new Camera.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Camera second = ReflectionHelpers.getField(controller.get().cameraManager, "camera");
        assertTrue(shadowOf(second).isPreviewing());
        controller.pause();
    }
}
