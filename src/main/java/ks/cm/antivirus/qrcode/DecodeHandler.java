/*
 * Runs on the decode thread's looper and turns camera preview frames into barcode results. A
 * decode message carries the frame bytes, with the width in arg1 and the height in arg2. The frame
 * is turned a quarter turn, cropped into a luminance source by the activity's camera manager, and
 * read with the hinted multi-format reader. The activity's handler then gets decode_succeeded with
 * the Result and a thumbnail bundle, or decode_failed; quit ends the looper.
 */
package ks.cm.antivirus.qrcode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alterel.security_qrcode.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.util.Map;

final class DecodeHandler extends Handler {

    private static final String TAG = DecodeHandler.class.getSimpleName();

    private final CaptureActivity activity;
    private final MultiFormatReader reader;
    /**
     * Cleared by quit, so frames still queued after that are dropped unread.
     */
    private boolean running = true;
    
    DecodeHandler(CaptureActivity activity, Map<DecodeHintType,Object> hints) {
        reader = new MultiFormatReader();
        reader.setHints(hints);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        switch (message.what) {
        case R.id.decode:
            decodeFrame((byte[]) message.obj, message.arg1, message.arg2);
            break;
        case R.id.quit:
            running = false;
            // handleMessage runs on the decode thread, so this is that thread's own looper;
            // quitting it lets DecodeThread.run return.
            Looper.myLooper().quit();
            break;
        }
    }

    private void decodeFrame(byte[] data, int width, int height) {
        Result rawResult = null;
        // 将竖屏预览帧顺时针旋转90度
        byte[] rotatedData = new byte[data.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++)
                rotatedData[x * height + height - y - 1] = data[x + y * width];
        }
        // Width and height are swapped because the rotated frame is height wide. A null source
        // counts as a failed decode.
        PlanarYUVLuminanceSource source = activity.getCameraManager().buildLuminanceSource(rotatedData, height, width);
        if (source != null) {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            try {
                rawResult = reader.decodeWithState(bitmap);
            } catch (ReaderException re) {
                // continue
            } finally {
                // Runs on success and on failure alike, so the next frame starts from a clear
                // reader state.
                reader.reset();
            }
        }

        Handler handler = activity.getHandler();
        if (rawResult != null) {
            if (handler != null) {
                Message message = Message.obtain(handler, R.id.decode_succeeded, rawResult);
                Bundle bundle = new Bundle();
                attachThumbnail(source, bundle);
                message.setData(bundle);
                message.sendToTarget();
            }
        } else {
            if (handler != null) {
                Message message = Message.obtain(handler, R.id.decode_failed);
                message.sendToTarget();
            }
        }
    }
    
    /**
     * Stores the thumbnail as a quality-50 JPEG, plus the thumbnail width over the source width,
     * for example 240 / 480 = 0.5.
     */
    private static void attachThumbnail(PlanarYUVLuminanceSource source, Bundle bundle) {
        int[] pixels = source.renderThumbnail();
        int width = source.getThumbnailWidth();
        Bitmap bitmap = Bitmap.createBitmap(pixels, 0, width, width, source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
        bundle.putByteArray("barcode_bitmap", out.toByteArray());
        bundle.putFloat("barcode_scaled_factor", (float) width / source.getWidth());
    }

}
