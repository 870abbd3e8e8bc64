/*
 * Callback given a WebView with its new and previous horizontal and vertical scroll offsets.
 */
package ks.cm.antivirus.view;

import android.webkit.WebView;

public interface WebViewListener {

	public void onWebViewScrolled(WebView view, int l, int t, int oldl, int oldt);
}
