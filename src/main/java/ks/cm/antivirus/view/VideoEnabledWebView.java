/*
 * WebView that turns on JavaScript whenever a chrome client is set, keeps a VideoChromeClient if
 * one is given, and reports scrolling to a WebViewListener. Before each loadData,
 * loadDataWithBaseURL or loadUrl call it removes three legacy JavaScript interfaces on API 11 to
 * 16 and, on API 17 and above, registers one VideoJsBridge once. Attach and detach swallow any
 * exception thrown by WebView.
 */
package ks.cm.antivirus.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class VideoEnabledWebView extends WebView {
	
    VideoChromeClient chromeClient;
	private WebViewListener listener;
	private boolean bridgeAdded = false;

	public VideoEnabledWebView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

	public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void setWebChromeClient(WebChromeClient client) {
		// A NullPointerException from the settings is swallowed, so the client is still stored and
		// passed on.
		try {
			getSettings().setJavaScriptEnabled(true);
		} catch (NullPointerException e) {
		}
		// Other client types are passed to WebView but leave chromeClient unchanged.
		if (client instanceof VideoChromeClient) {
			chromeClient = (VideoChromeClient) client;
		}
		super.setWebChromeClient(client);
	}

	@Override
	public void loadData(String data, String mimeType, String encoding) {
	    installBridge();
	    super.loadData(data, mimeType, encoding);
	}

	@Override
	public void loadDataWithBaseURL(String baseUrl, String data,
	        String mimeType, String encoding, String historyUrl) {
	    installBridge();
	    super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}

	@Override
	public void loadUrl(String url) {
	    installBridge();
	    super.loadUrl(url);
	}
	
	private void installBridge() {
		this.removeLegacyInterfaces();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
		    // bridgeAdded keeps repeated loads from registering the bridge again; below API 17 no
		    // bridge is added at all.
		    if (!bridgeAdded) {
		        addJavascriptInterface(new VideoJsBridge(this),
		                "_VideoEnabledWebView");
		        bridgeAdded = true;
		    }
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		try {
			super.onDetachedFromWindow();
		} catch (Exception e) {
			// Do safely nothing
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		try {
			super.onAttachedToWindow();
		} catch (Exception e) {
			// Do safely nothing
		}
	}
	
	private void removeLegacyInterfaces() {
	    // Strict bounds: API 11 through 16 only.
	    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
	        removeJavascriptInterface("searchBoxJavaBridge_");
	        removeJavascriptInterface("accessbility");
	        removeJavascriptInterface("accessbilityTraversal");
	    }
	}
	
	public void setWebViewListener(final WebViewListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		// Forwarded after WebView handles the scroll; with no listener set the scroll is not
		// reported.
		if (listener != null) {
			listener.onWebViewScrolled(this, l, t, oldl, oldt);
		}
	}
	
}
