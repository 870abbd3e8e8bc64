/*
 * Exposes one JavaScript-callable method that asks the hosting WebViewActivity to open its stored
 * GP link and send its report.
 */
package com.drarivik.krcmd.view;

import android.webkit.JavascriptInterface;

public class JsBridge {

	final WebViewActivity activity;

	public JsBridge(WebViewActivity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void dorcmd() {
		if(activity.mHandler != null){
			//通知页面打开GP链接并上报
			activity.mHandler.removeMessages(WebViewActivity.TO_GP);
			activity.mHandler.sendEmptyMessageDelayed(WebViewActivity.TO_GP, 100);
		}
	}
}
