/*
 * Base FragmentActivity with the same create-time startup report, AppSession acquire and release,
 * and close-system-dialogs receiver as the plain base Activity. It differs in back handling. By
 * default a back key-up is consumed and a finish message is posted to a handler with a 500 ms
 * delay. Extra back presses in that window only bump a counter, so the activity finishes once.
 * disableDelayFinished turns this off, and back then goes to the default handling.
 */
package ks.cm.antivirus.common;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import ks.cm.antivirus.common.util.DefaultBrowser;
import ks.cm.antivirus.main.AppSession;
import ks.cm.antivirus.main.BlockEventReceiver;
import ks.cm.antivirus.main.BlockEventReceiver.BlockEventReceiverListner;

/**
 *
 * 基础FragmentActivity
 *
 */
public class KsBaseFragmentActivity extends FragmentActivity {
	/* member variables */
	/* Bundle argvs */
	/* private */
	private static final String BUNDLE_EXTRA = "BaseAct_argvs";
	/**
	 * 关闭本页面
	 */
	private static final int MSG_FINISH_ACTIVITY = 1;
	/* member variables */
	/* private */
	private BlockEventReceiver mBlockEventReceiver;
	/**
	 * Lets onActivityCreated run only on the first onResume of this instance.
	 */
	private boolean bFirst = true;
	/**
	 * Counts back key-ups handled by the delayed-finish path. Only the first one, at count 0,
	 * posts the message. For example, three quick presses post one finish and leave the count at
	 * 3.
	 */
	int mFrequency = 0;
	// 是否可以延迟finish，默认可以
	private boolean mCanDelayFinish = true;

	public Context getContext() {
		return this;
	}

	/* callinks */
	/* private */
	private void onActivityCreated(Bundle savedInstanceState) {
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	/* protected */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		StartupChecker.runStartupCheck();
		DefaultBrowser.reportBrowserStatusOncePerDay();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (bFirst == true) {
			bFirst = false;
			onActivityCreated(null);
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled;
		// Returning true consumes the back key-up, so the default back handling in super.onKeyUp
		// does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK && mCanDelayFinish) {
			if (mFrequency == 0) {
				mDelayFinishHandler.sendEmptyMessageDelayed(MSG_FINISH_ACTIVITY,
						500);
			}
			mFrequency++;
			handled = true;
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}

	/**
	 * After this, back key-ups go straight to super.onKeyUp and no delayed finish is posted.
	 */
	protected void disableDelayFinished() {
		mCanDelayFinish = false;
	}

	/**
	 * 用于标识前后台
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with release in onStop; overrides must call super to keep the foreground count
		// balanced.
		AppSession.getInstance().acquire();
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppSession.getInstance().release();
	}
	
	/* public */
	public Bundle getBundle() {
		// Returns null when the launching intent has no "BaseAct_argvs" bundle.
		return getIntent().getBundleExtra(BUNDLE_EXTRA);
	}

	/**
	 * A null listener unregisters and clears the current receiver; a non-null one registers a new
	 * receiver that the field then holds.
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

			IntentFilter filter = new IntentFilter(
					Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			registerReceiver(mBlockEventReceiver, filter);
		}
	}

    /**
     * 收到MSG_FINISH_ACTIVITY时关闭本页面
     */
    private Handler mDelayFinishHandler = new Handler() {
        // The handler is created during field initialization on the thread building the activity,
        // so finish runs on that thread's looper. Any other message code is ignored.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_FINISH_ACTIVITY:
                finish();
                break;
            default:
                break;
            }
        }
    };
}
