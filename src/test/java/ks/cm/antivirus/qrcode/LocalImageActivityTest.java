/*
 * Tests the gallery picture scan screen under Robolectric with native graphics. pick writes a
 * bitmap to a temporary PNG, lets the activity start its ACTION_PICK request, answers it with a
 * content Uri whose path query returns the given cursor, then waits for the activity's dialog. The
 * tests check that a decoded code is stored and shown, and that the same failure dialog appears
 * for a blank picture, a missing cursor, a null path and an OutOfMemoryError raised while
 * decoding.
 */
package ks.cm.antivirus.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alterel.security_qrcode.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNativeBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import ks.cm.antivirus.qrcode.history.HistoryManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalImageActivityTest {

    /** Picks the PNG file of the bitmap in the gallery and waits for the decode's dialog. */
    static LocalImageActivity pick(Bitmap picture) throws Exception {
        File file = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality argument, so the pixels read back are the
            // ones drawn.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The temporary file's path becomes the answer the activity gets when it asks the provider
        // where the picked image lives.
        return pick(pathCursor(file.getPath()));
    }

    /** A provider's answer with one row whose file path is the given one. */
    static BaseCursor pathCursor(final String path) {
        // Any column name maps to index 0 and getString returns the path, so a null path yields a
        // row whose path is null; close does nothing.
        return new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int column) { return path; }
            @Override public void close() { }
        };
    }

    /** Picks an image whose provider answers the path query with the cursor (none if null). */
    static LocalImageActivity pick(BaseCursor cursor) throws Exception {
        // Earlier dialogs are cleared so the wait below ends only on a dialog from this pick.
        ShadowDialog.reset();
        LocalImageActivity activity = Robolectric.buildActivity(LocalImageActivity.class).setup().get();
        // The activity is expected to start the picker itself during setup.
        Intent pickIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
        Uri uri = Uri.parse("content://gallery.test/images/7");
        // With no cursor registered for this Uri, the activity's path query gets no cursor.
        if (cursor != null) shadowOf(activity.getContentResolver()).setCursor(uri, cursor);
        shadowOf(activity).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(uri));
        // The decode finishes off the main thread, so this polls up to 200 times at 50 ms (about
        // 10 seconds), idling the main looper each time.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /** A picture too large for memory: decoding it runs out. */
    @Implements(BitmapFactory.class)
    public static class NoMemoryBitmapFactory extends ShadowNativeBitmapFactory {
        @Implementation
        protected static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts) {
            // OutOfMemoryError is an Error, not an Exception, so the activity must catch it for
            // the failure dialog to appear.
            throw new OutOfMemoryError("Failed to allocate a 48000012 byte allocation");
        }
    }

    /**
     * The failure case is recognised only by the dialog title text.
     */
    static void assertFailureShown(LocalImageActivity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.intl_qr_picture_scan_fail),
                ((TextView) dialog.findViewById(R.id.custom_title)).getText().toString());
    }

    @Test
    public void aPictureOfAQrCodeIsSavedAndShown() throws Exception {
        BitMatrix code = new QRCodeWriter().encode("picture text", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // Each module of the 200x200 matrix becomes one opaque black or white pixel.
        for (int y = 0; y < 200; y++)
            for (int x = 0; x < 200; x++)
                picture.setPixel(x, y, code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        LocalImageActivity activity = pick(picture);
        assertEquals("picture text", new HistoryManager(activity).getItems().get(0).getResult().getText());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPictureWithoutACodeShowsTheFailureDialogAndOkCloses() throws Exception {
        Bitmap blank = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xFFFFFFFF);
        LocalImageActivity activity = pick(blank);
        assertFailureShown(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // On the failure dialog, the negative button is the visible OK button.
        View ok = dialog.findViewById(R.id.dialog_btn_negative);
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, new HistoryManager(activity).getCount());
        // OK is expected to close the screen without saving anything to history.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPickWithoutAFilePathShowsTheFailureDialog() throws Exception {
        // Covers both a query that returns no cursor and a cursor whose path is null.
        assertFailureShown(pick((BaseCursor) null));
        assertFailureShown(pick(pathCursor(null)));
    }

    @Test
    @Config(shadows = NoMemoryBitmapFactory.class)
    public void aPictureTooLargeForMemoryShowsTheFailureDialog() throws Exception {
        // The picture's size does not matter here, because the shadow's decodeStream throws before
        // any pixels are read.
        assertFailureShown(pick(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
    }
}
