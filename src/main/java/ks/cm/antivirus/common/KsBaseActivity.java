/*
 * Base Activity for the app's screens. Each create hides the title bar and reports an error to
 * MyCrashHandler if the application has not finished its own onCreate. It also runs the startup
 * report check and the daily default-browser report. onStart and onStop acquire and release
 * AppSession, which the class uses to mark foreground and background. An optional receiver for
 * ACTION_CLOSE_SYSTEM_DIALOGS forwards those broadcasts to a caller-supplied listener.
 */
package ks.cm.antivirus.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;

import ks.cm.antivirus.common.util.DefaultBrowser;
import ks.cm.antivirus.main.AppSession;
import ks.cm.antivirus.main.BlockEventReceiver;
import ks.cm.antivirus.main.BlockEventReceiver.BlockEventReceiverListner;
import ks.cm.antivirus.main.MobileDubaApplication;
import ks.cm.antivirus.main.MyCrashHandler;

/**
 *
 * 基础Activity
 *
 *
 */
public class KsBaseActivity extends Activity {
	/* member variables */
	/* Bundle argvs */
	/* private */
	private static final String BUNDLE_EXTRA = "BaseAct_argvs";
	/* member variables */
	/* private */
	private BlockEventReceiver mBlockEventReceiver;
	/**
	 * Lets onActivityCreated run only on the first onResume of this instance.
	 */
	private boolean bFirst = true;
	
	public Context getContext(){
		return this;
	}
	
	/* callinks */
	/* private */
	private void onActivityCreated(Bundle savedInstanceState) {
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	/* protected */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// A window feature must be requested before content is added, so subclasses should call
		// setContentView only after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Check if engine is ready in Activity.onCreate, so we can catch exception
		if (!MobileDubaApplication.getInstance().isOnCreateDone()) {
			// The error is handed to the crash handler, not thrown, so creation continues
			// normally.
			MyCrashHandler.getInstance().handleError(new RuntimeException("Engine is not ready in Activity.onCreate"), "3024");
		}
		// Runs on every create of every subclass; StartupChecker decides whether anything is
		// actually reported.
		StartupChecker.runStartupCheck();
		DefaultBrowser.reportBrowserStatusOncePerDay();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		if ( bFirst == true ) {
			bFirst = false;
			onActivityCreated(null);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Finishes directly instead of running the default back handling.
		finish();
	}

	/**
	 * 用于标识前后台
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with release in onStop; subclasses overriding either method must call super to
		// keep the count balanced.
		AppSession.getInstance().acquire();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		AppSession.getInstance().release();
	}

	/* public */
	public Bundle getBundle() {
		// Returns null when the launching intent carries no "BaseAct_argvs" bundle.
		return getIntent().getBundleExtra(BUNDLE_EXTRA);
	}
	
	/**
	 * A null listener unregisters and clears the receiver held in the field, if any. A non-null
	 * listener creates and registers a new receiver, and the field keeps only that latest one.
	 */
	public void setBlockEventReceiverListner(BlockEventReceiverListner listner) {
		if (listner == null) {
			if (mBlockEventReceiver != null) {
				unregisterReceiver(mBlockEventReceiver);
				mBlockEventReceiver = null;
			}
		} else {
			mBlockEventReceiver = new BlockEventReceiver();
			mBlockEventReceiver.setBlockEventReceiverListner(listner);
			
			IntentFilter filter = new IntentFilter( Intent.ACTION_CLOSE_SYSTEM_DIALOGS );
			registerReceiver(mBlockEventReceiver, filter);
		}
	}

}
