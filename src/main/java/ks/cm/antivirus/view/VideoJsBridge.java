package ks.cm.antivirus.view;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * Script object "_VideoEnabledWebView": page script calls notifyVideoEnd() when a video ends.
 */
class VideoJsBridge {
	private final VideoEnabledWebView view;

	VideoJsBridge(VideoEnabledWebView view) {
		this.view = view;
	}

	// Script calls arrive on a WebView thread; the view is touched on the main thread.
	@JavascriptInterface
	public void notifyVideoEnd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (view.chromeClient != null) {
					view.chromeClient.onHideCustomView();
				}
			}
		});
	}
}
