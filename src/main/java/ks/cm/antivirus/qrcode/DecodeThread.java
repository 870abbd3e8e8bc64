/*
 * Builds decode hints and then, on its own thread, creates the looper and the DecodeHandler that
 * do the decoding. The constructor copies baseHints into a fresh EnumMap. It then sets the
 * possible formats, falling back to the 1D, QR and Data Matrix sets when none are given, the
 * optional character set and the result point callback. getHandler blocks until run has created
 * the handler, so the thread must be started before getHandler is called.
 */
package ks.cm.antivirus.qrcode;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

final class DecodeThread extends Thread {

    private final CaptureActivity activity;
    private final Map<DecodeHintType, Object> hints;
    private Handler handler;
    private final CountDownLatch handlerReady;

    DecodeThread(CaptureActivity activity,
            Collection<BarcodeFormat> decodeFormats,
            Map<DecodeHintType, ?> baseHints,
            String characterSet,
            ResultPointCallback resultPointCallback) {

        this.activity = activity;
        handlerReady = new CountDownLatch(1);

        hints = new EnumMap<DecodeHintType, Object>(
                DecodeHintType.class);
        
        if (baseHints != null) {
            hints.putAll(baseHints);
        }

        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = EnumSet.noneOf(BarcodeFormat.class);
            decodeFormats.addAll(SupportedFormats.ONE_D_FORMATS);
            decodeFormats.addAll(SupportedFormats.QR_CODE_FORMATS);
            decodeFormats.addAll(SupportedFormats.DATA_MATRIX_FORMATS);

        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);

        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }

        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK,
                resultPointCallback);

    }

    Handler getHandler() {
        try {
            // An interrupt while waiting is swallowed, and the handler returned may then still be
            // null.
            handlerReady.await();
        } catch (InterruptedException ie) {
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new DecodeHandler(activity, hints);
        // Counted down only after the handler is assigned, so a thread released from getHandler
        // sees it.
        handlerReady.countDown();
        Looper.loop();
    }

}
