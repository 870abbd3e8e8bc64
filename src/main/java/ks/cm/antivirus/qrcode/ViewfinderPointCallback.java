/*
 * Relays each possible result point the zxing decoder reports to the viewfinder view's
 * addPossibleResultPoint.
 */
package ks.cm.antivirus.qrcode;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

final class ViewfinderPointCallback implements ResultPointCallback {

	private final ViewfinderView	viewfinder;

	ViewfinderPointCallback(ViewfinderView viewfinder) {
		this.viewfinder = viewfinder;
	}

	@Override
	public void foundPossibleResultPoint(ResultPoint point) {
		viewfinder.addPossibleResultPoint(point);
	}
}
