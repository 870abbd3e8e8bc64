package ks.cm.antivirus.view;

import android.webkit.JavascriptInterface;

/**
 * Script object "_VideoEnabledWebView": page script calls notifyVideoEnd() when a video ends.
 */
class VideoJsBridge {
	private final VideoEnabledWebView view;

	VideoJsBridge(VideoEnabledWebView view) {
		this.view = view;
	}

	@JavascriptInterface
	public void notifyVideoEnd() {
		view.post(new Runnable() {
			@Override
			public void run() {
				if (view.chromeClient != null) {
					view.chromeClient.onHideCustomView();
				}
			}
		});
	}
}
