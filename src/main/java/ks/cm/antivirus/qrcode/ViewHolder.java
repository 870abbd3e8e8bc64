/*
 * Caches one history card's views so getView can refill a recycled row without repeating
 * findViewById; the adapter stores it as the row's tag.
 */
package ks.cm.antivirus.qrcode;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

class ViewHolder {
	final QrHistoryAdapter adapter;
	View backgroundLayout;
	View divider;
	TextView timeStamp;
	TextView iconView;
	TextView titleView;
	TextView majorView;
	TextView minorView;
	TextView additionalView;
	ToggleButton checkBox;
	TextView actionButton;
	TextView checkButton;
	View bottomDivider;
	
    ViewHolder(QrHistoryAdapter adapter) {
		this.adapter = adapter;
	}
}
