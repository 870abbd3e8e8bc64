package ks.cm.antivirus.view;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Shows a page's full-screen video in a given layout over the normal content, and takes it away
 * again when the video leaves full screen or ends (see VideoJsBridge).
 */
public class VideoChromeClient extends WebChromeClient {

	private final ViewGroup videoLayout;
	private View videoView;
	private CustomViewCallback videoCallback;

	public VideoChromeClient(ViewGroup videoLayout) {
		this.videoLayout = videoLayout;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		if (videoView != null) {
			callback.onCustomViewHidden();
			return;
		}
		videoView = view;
		videoCallback = callback;
		videoLayout.addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		videoLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onHideCustomView() {
		if (videoView == null) {
			return;
		}
		videoLayout.removeView(videoView);
		videoLayout.setVisibility(View.GONE);
		videoView = null;
		videoCallback.onCustomViewHidden();
		videoCallback = null;
	}
}
