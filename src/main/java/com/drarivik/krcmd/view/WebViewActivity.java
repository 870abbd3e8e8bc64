/*
 * Activity that shows a web page in a WebView built in code, with a loading spinner until the page
 * finishes. startRcmdDetailWebview launches it as TYPE_GP_DETAIL with a GP URL and a report URL.
 * In that mode JsBridge is registered so page script can post TO_GP to mHandler, which opens the
 * GP URL and then sends the report. onCreate runs initData, initView and onLoad in that order.
 * Lifecycle callbacks forward pause and resume to the WebView through reflection and destroy it on
 * exit.
 */
package com.drarivik.krcmd.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.drarivik.krcmd.report.ReportSender;
import com.drarivik.krcmd.util.AppHelper;

import java.lang.reflect.Method;

public class WebViewActivity extends Activity{

	private static String TAG = WebViewActivity.class.getName();
	private static String APP_WEB_URL = "app_web_url";
	private static String WEB_TYPE = "web_type";
	public static final String RCMD_GP_URL= "rcmd_gp_url";
	public static final String RCMD_REPORT_URL= "rcmd_report_url";
	public static final String LANGUAGE= "language";
	
	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_GP_DETAIL = 1;
	
	/**
	 * Static, so it is shared by all instances and holds the value read by the most recently
	 * created one.
	 */
	private static int type = TYPE_DEFAULT;
	private RcmdLoadView mLoadingView;
	
	String mGPUrl = "";
	String mRcmdReportUrl = "";
	
	/**
	 * Sets TYPE_GP_DETAIL along with both URLs, so that initData reads them and initView registers
	 * the bridge.
	 */
	public static void startRcmdDetailWebview(Context context, String web_url, String url, String reportUrl) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra(WebViewActivity.APP_WEB_URL, web_url);
		intent.putExtra(RCMD_GP_URL, url);
		intent.putExtra(RCMD_REPORT_URL,reportUrl);
		intent.putExtra(WEB_TYPE, TYPE_GP_DETAIL);
		
		context.startActivity(intent);
	}

	private String mUrl = "";

	// WebView 对象
	private WebView mWebView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When AppHelper.shouldFinish says so, the activity closes before any view or WebView is
		// built.
		if(AppHelper.shouldFinish(WebViewActivity.this)){
			finish();
			return;
		}
		
		// The order matters: initView reads the type set by initData, and onLoad needs the
		// mWebView that initView creates.
		initData();
		initView();
		onLoad();
	}

	private void initData() {
		// A missing extra gives TYPE_DEFAULT; in that case mGPUrl and mRcmdReportUrl stay "" and
		// the handler opens nothing.
		type = getIntent().getIntExtra(WEB_TYPE, TYPE_DEFAULT);
		
		if(TYPE_GP_DETAIL == type){
			mGPUrl = getIntent().getStringExtra(RCMD_GP_URL);
			mRcmdReportUrl = getIntent().getStringExtra(RCMD_REPORT_URL);
		}
		
		// A missing extra leaves mUrl null, which onLoad's isEmpty check skips.
		mUrl = getIntent().getStringExtra(APP_WEB_URL);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi" })
	private void initView() {
		setContentView(ResourceHelper.getResourceId(getApplicationContext(), "layout", "quick_rcmd_activity_app_web"));

		mLoadingView = (RcmdLoadView) findViewById(ResourceHelper.getResourceId(getApplicationContext(), "id", "loading_view"));
		// The WebView is created in code with the activity as its context and made to fill
		// webviewLayout.
		mWebView = new WebView(this);
		
		LinearLayout layout = (LinearLayout)findViewById(ResourceHelper.getResourceId(getApplicationContext(), "id", "webviewLayout"));
		layout.addView(mWebView);
		
		LinearLayout.LayoutParams webviewLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mWebView.setLayoutParams(webviewLayoutParam);
		
		if(TYPE_GP_DETAIL == type){
			// Only detail pages get the bridge; page script reaches it as window.android.dorcmd().
			JsBridge jsBridge = new JsBridge(WebViewActivity.this);
			mWebView.addJavascriptInterface(jsBridge, "android");
		}
		
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");	
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setDomStorageEnabled(true);//启用localStorage
		
		// Always fetch the page from the network, never from cache.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		//通过反射将WebView切换为软件绘制层
        try {
            // setLayerType(int, Paint) is called through reflection with a null paint to request a
            // software layer; a failure is only logged and the default layer is kept.
            Method method = mWebView.getClass().getMethod("setLayerType", new Class[] {
                    int.class, Paint.class
                });
            method.invoke(mWebView, new Object[] {
                    View.LAYER_TYPE_SOFTWARE, null
                });
        } catch (Exception e) {
            Log.i(TAG, "webview setLayerType error", e);
        }
		
		mWebView.setWebViewClient(new WebViewClient() {
			// A load error hides the WebView and brings the spinner back, since no separate error
			// screen exists.
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				toNoNetMode();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				showDataMode();
			}
		});
	}

	/**
	 * 加载数据
	 */
	private void onLoad() {
		if (!TextUtils.isEmpty(mUrl)) {
			mWebView.loadUrl(mUrl);
		}
	}
	
	
	/**
	 * The handler is created while the activity is constructed, so it runs on the main thread.
	 * JavaScript interface calls arrive on another thread, and this hop lets them start activities
	 * safely.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TO_GP:
				// The GP URL must be present for anything to happen; the report is sent only after
				// opening, and only when a report URL was given.
				if(!TextUtils.isEmpty(mGPUrl)){
					AppHelper.openGpUrl(WebViewActivity.this, mGPUrl);
					if(!TextUtils.isEmpty(mRcmdReportUrl)){
						ReportSender.sendReport(mRcmdReportUrl);
					}
				}
				break;
			}
		};
	};
	
	/**
	 * The message code JsBridge posts to mHandler.
	 */
	public static final int TO_GP = 1000;
	
 
	/**
	 * 显示数据页面
	 * 
	 */
	protected void showDataMode() {
		// Skipped once the activity is finishing, so late WebView callbacks do not touch its
		// views.
		if (!isFinishing()) {
			if (this.mWebView != null) {
				this.mWebView.setVisibility(View.VISIBLE);
			}

			if (mLoadingView != null) {
				mLoadingView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 显示无网络页面操作
	 */
	protected void toNoNetMode() {
		if (!isFinishing()) {
			if (this.mWebView != null) {
				this.mWebView.setVisibility(View.GONE);
			}

			if (mLoadingView != null) {
				mLoadingView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back first steps through the web history and closes the activity only when there is no
		// history left.
		if (mWebView != null) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				super.onBackPressed();
			}
		}else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {

			// Reflective WebView.onResume; any exception is swallowed, including the one raised
			// when mWebView is null after an early finish.
			Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(mWebView, (Object[]) null);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(mWebView, (Object[]) null);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Child views are removed before destroy, and the field is nulled so later callbacks and
		// back presses skip the WebView.
		if (mWebView != null) {
			mWebView.removeAllViews();
			mWebView.destroy();
			Log.e("bbc","mWebView destroy");
			mWebView = null;
		}
	}

}
