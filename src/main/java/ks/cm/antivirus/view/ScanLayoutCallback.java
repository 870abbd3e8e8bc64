package ks.cm.antivirus.view;

import android.view.View;

/**
 * Methods to reset, update a child with its size, and map a width to an item height.
 */
interface ScanLayoutCallback {
	void reset();
	void updateChild(View child, int childWidth, int childHeight);
	int getItemHeight(int width);
}
