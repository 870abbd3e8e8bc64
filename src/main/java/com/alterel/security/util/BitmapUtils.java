package com.alterel.security.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

    /**
     * Prepares options for the real decode of an out size: full colour, and a sample size that
     * halves until the decoded pixels take at most an eighth of the heap.
     */
    public static void prepareDecodeOptions(BitmapFactory.Options options) {
        long cap = Runtime.getRuntime().maxMemory() / 8;
        int sample = 1;
        while ((long) (options.outWidth / sample) * (options.outHeight / sample) * 4 > cap) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    }
}
