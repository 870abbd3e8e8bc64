/*
 * Computes decode sample sizes and display scales for images from a source size, a target size and
 * a scale type. The maximum bitmap side is fixed once, at class load, from the OpenGL maximum
 * texture size capped at 2048. Each sample size from computeImageSampleSize is then raised until
 * the decoded image fits that square. defineTargetSize turns a view's reported size into a target
 * and uses the given maximum for any dimension that is not positive.
 */
package com.lantemex.lib.util;

import android.opengl.GLES10;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.lantemex.lib.display.target.ImageAware;

public final class ImageSizeUtils {
    private static ImageSize maxBitmapSize;

    static {
        int maxTextureSize[] = new int[1];
        // The size is capped at 2048, and a result of 0 from the query also gives 2048.
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        int width = Math.min(maxTextureSize[0], 2048);
        if (width == 0) {
            width = 2048;
        }
        maxBitmapSize = new ImageSize(width, width);
    }

    public static ImageSize defineTargetSize(ImageAware imageAware, ImageSize maxSize) {
        int width = imageAware.getViewWidth();
        // Example: a view reporting -1 (MATCH_PARENT before layout) gets the maximum width
        // instead.
        if (width <= 0) {
            width = maxSize.getWidth();
        }
        int height = imageAware.getViewHeight();
        if (height <= 0) {
            height = maxSize.getHeight();
        }
        return new ImageSize(width, height);
    }

    /**
     * Targets must be positive, because the non-power-of-two branches divide by them. The result
     * is at least 1 and keeps the decoded image within the maximum bitmap size.
     */
    public static int computeImageSampleSize(ImageSize srcSize, ImageSize targetSize, ViewScaleType viewScaleType, boolean powerOf2Scale) {
        int scale;
        int srcWidth = srcSize.getWidth();
        int srcHeight = srcSize.getHeight();
        int targetWidth = targetSize.getWidth();
        int targetHeight = targetSize.getHeight();
        switch (viewScaleType) {
            case FIT_INSIDE: // means to fit the entire image in the view bounds
                if (powerOf2Scale) {
                    int halfWidth = srcWidth / 2;
                    int halfHeight = srcHeight / 2;
                    scale = 1;
                    while (true) {
                        // FIT_INSIDE doubles until both halves fit. Example: a 4000x3000 source
                        // and a 1000x500 target give halves of 2000x1500; at scale 2 the height
                        // 750 is still above 500, so the result is 4.
                        if ((halfWidth / scale <= targetWidth) && (halfHeight / scale <= targetHeight)) {
                            break;
                        }
                        scale *= 2;
                    }
                } else {
                    // Integer ratios: 4000/1000 = 4 and 3000/500 = 6, so FIT_INSIDE takes 6 and
                    // CROP takes 4.
                    scale = Math.max(srcWidth / targetWidth, srcHeight / targetHeight);
                }
                break;
            case CROP: // means the scaled image still covers the view bounds
                if (powerOf2Scale) {
                    int halfWidth = srcWidth / 2;
                    int halfHeight = srcHeight / 2;
                    scale = 1;
                    while (true) {
                        // CROP stops when either side fits. With the same example the width 1000
                        // fits at scale 2, so the result is 2 and the image still covers the view.
                        if ((halfWidth / scale <= targetWidth) || (halfHeight / scale <= targetHeight)) {
                            break;
                        }
                        scale *= 2;
                    }
                } else {
                    scale = Math.min(srcWidth / targetWidth, srcHeight / targetHeight);
                }
                break;
            default:
                scale = 1; // means display the normal size of the image.
                break;
        }
        // A source smaller than the target gives 0 from integer division, so the sample size is
        // clamped to 1.
        if (scale < 1) {
            scale = 1;
        }
        return fitSampleSize(srcWidth, srcHeight, scale, powerOf2Scale);
    }

    // Grows the sample size until the decoded image fits into the maximum texture size
    private static int fitSampleSize(int srcWidth, int srcHeight, int scale, boolean powerOf2Scale) {
        int maxWidth = maxBitmapSize.getWidth();
        int maxHeight = maxBitmapSize.getHeight();
        // Example: 8000x6000 at scale 2 is 4000 wide, over 2048; power-of-two steps give 4, and
        // linear steps go to 3 (2666 is still over) and then 4.
        while (srcWidth / scale > maxWidth || srcHeight / scale > maxHeight) {
            if (powerOf2Scale) {
                scale *= 2;
            } else {
                scale++;
            }
        }
        return scale;
    }

    /**
     * Rounds up the ratio of each side to the maximum and takes the larger. Example: 5000x3000
     * with a 2048 limit gives 3 and 2, so 3.
     */
    public static int computeMaxSampleSize(ImageSize srcSize) {
        int srcWidth = srcSize.getWidth();
        int srcHeight = srcSize.getHeight();
        int maxWidth = maxBitmapSize.getWidth();
        int maxHeight = maxBitmapSize.getHeight();
        return Math.max((int) Math.ceil((float) srcWidth / (float) maxWidth), (int) Math.ceil((float) srcHeight / (float) maxHeight));
    }

    /**
     * Fits the image to the target by one side. It uses the height side when FIT_INSIDE has the
     * larger height ratio, when CROP has a width ratio at least as large, or for any other scale
     * type; otherwise it uses the width side.
     */
    public static float computeImageScale(ImageSize imageSize, ImageSize targetSize, ViewScaleType viewScaleType, boolean stretch) {
        float scale;
        int srcWidth = imageSize.getWidth();
        int srcHeight = imageSize.getHeight();
        int targetWidth = targetSize.getWidth();
        int targetHeight = targetSize.getHeight();
        float widthScale = (float) srcWidth / (float) targetWidth;
        float heightScale = (float) srcHeight / (float) targetHeight;
        int destWidth;
        int destHeight;
        if (((viewScaleType != ViewScaleType.FIT_INSIDE || widthScale < heightScale) && (viewScaleType != ViewScaleType.CROP || widthScale >= heightScale))) {
            destWidth = (int) ((float) srcWidth / heightScale);
            destHeight = targetHeight;
        } else {
            destWidth = targetWidth;
            destHeight = (int) ((float) srcHeight / widthScale);
        }
        // Without stretch only shrinking is allowed; with stretch any change in both dimensions
        // counts. Example: 1000x500 into 200x200 with FIT_INSIDE fits the width, gives 200x100 and
        // a scale of 0.2.
        if ((!stretch && destWidth < srcWidth && destHeight < srcHeight) || (stretch && destWidth != srcWidth && destHeight != srcHeight)) {
            scale = (float) destWidth / (float) srcWidth;
        } else {
            scale = 1.0F;
        }
        return scale;
    }
}
