/*
 * Keeps one process-wide cache that maps a name to a decoded, resized bitmap. Callers first
 * register an ImageSpec for a name with putSpec. getBitmap then returns the bitmap held through a
 * soft reference, or decodes the spec's resource again. Both paths lock the same instance, so the
 * two maps are only touched under that lock.
 */
package ks.cm.antivirus.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alterel.security.util.BitmapUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class BitmapCache {
	
	private static BitmapCache	instance;
	
	/**
	 * Lazily creates the single instance; later calls ignore their context and return the first
	 * one.
	 */
	public static synchronized BitmapCache getInstance(Context context) {
		if (null == instance) {
			instance = new BitmapCache(context);
		}
		return instance;
	}

	private final Context							context;
	private final Map<String, ImageSpec>			specCache;
	private final Map<String, SoftReference<Bitmap>>	bitmapCache;

	public Bitmap getBitmap(String name) {
		return getOrLoadBitmap(name);
	}

	/**
	 * Names the image getBitmap decodes for name; a bitmap kept for the name is dropped.
	 */
	public synchronized void putSpec(String name, ImageSpec spec) {
		specCache.put(name, spec);
		bitmapCache.remove(name);
	}

	private BitmapCache(Context context) {
		this.context = context;
		bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
		specCache = new HashMap<String, ImageSpec>();
	}

	/**
	 * A miss, a cleared reference or a recycled bitmap all lead to a fresh decode. If the name has
	 * no spec, the decode gives null and a soft reference to null is stored, so each later call
	 * tries again.
	 */
	private synchronized Bitmap getOrLoadBitmap(String name) {
		SoftReference<Bitmap> refMap = bitmapCache.get(name);
		Bitmap result = (refMap != null) ? refMap.get() : null;
		if (result == null || result.isRecycled()) {
			result = this.decodeBitmap(specCache.get(name));
			refMap = new SoftReference<Bitmap>(result);
			bitmapCache.put(name, refMap);
		}
		return result;
	}

	/**
	 * Returns null when the spec is invalid, the resources are missing or either step runs out of
	 * memory; otherwise the result is exactly spec.width by spec.height.
	 */
	private Bitmap decodeBitmap(ImageSpec spec) {
		if (!isValid(spec)) {
			return null;
		}
		final Resources resources = context.getResources();
		if (null != resources) {
			Bitmap bmp = null;
			BitmapFactory.Options op = new BitmapFactory.Options();
			// This pass only reads bounds. Then the target size replaces the out size before op
			// goes to BitmapUtils.prepareDecodeOptions.
			op.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(resources, spec.resId, op);
			op.outWidth = spec.width;
			op.outHeight = spec.height;
			BitmapUtils.prepareDecodeOptions(op);
			op.inJustDecodeBounds = false;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				op.inMutable = true;
			}
			try {
				bmp = BitmapFactory.decodeResource(resources, spec.resId, op);
			} catch (OutOfMemoryError e) {
			}

			if (null != bmp) {
				try {
					bmp = Bitmap.createScaledBitmap(bmp, spec.width, spec.height, true);
				} catch (OutOfMemoryError e) {
					bmp = null;
				}
			}
			return bmp;
		}
		return null;
	}

	private boolean isValid(ImageSpec spec) {
		return spec != null && spec.resId != -1 && spec.width > 0 && spec.height > 0;
	}
	
}
