package ks.cm.antivirus.view;

import android.view.View;

/**
 * The adapter side of PinnedHeaderListView: a header tap, filling the header for a position with an
 * alpha, and the header state of a position.
 */
interface PinnedHeaderAdapter {
	void reset();
	void configurePinnedHeader(View header, int position, int alpha);
	int getPinnedHeaderState(int position);
}
