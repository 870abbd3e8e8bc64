/*
 * Runs a camera barcode-scanning screen: onResume builds a fresh CameraManager and waits for the
 * preview surface, then initCamera opens the driver and creates a CaptureHandler that drives
 * preview and decoding. Decoded results come back through handleDecode, which records live scans
 * in history, switches the viewfinder to success mode and shows a result dialog.
 * restartPreviewAfterDelay queues a restart message on the handler and resets the status view.
 * Shared flags such as isActive, hasSurface, isFirstInit, canShowToast and headingForBrowser
 * coordinate lifecycle callbacks with delayed runnables, while each user action sends a
 * QrcodeScanReport and the quit path sends DefendService an intent.
 */
package ks.cm.antivirus.qrcode;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alterel.security.util.ViewUtils;
import com.alterel.security_qrcode.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Collection;

import ks.cm.antivirus.common.util.DeviceInfo;
import ks.cm.antivirus.crash.CrashUploader;
import ks.cm.antivirus.defend.DefendService;
import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.qrcode.camera.AutoFocusCallback;
import ks.cm.antivirus.qrcode.camera.CameraManager;
import ks.cm.antivirus.qrcode.history.HistoryManager;
import ks.cm.antivirus.qrcode.result.DecodeResult;
import ks.cm.antivirus.qrcode.result.ResultItemFactory;
import ks.cm.antivirus.task.QrcodeScanReport;
import ks.cm.antivirus.ui.AlertDialogView;

/**
 * This activity opens the camera and does the actual scanning on a background
 * thread. It draws a viewfinder to help the user place the barcode correctly,
 * shows feedback as the image processing is happening, and then overlays the
 * results when a scan is successful.
 */
public final class CaptureActivity extends Activity implements SurfaceHolder.Callback, OnClickListener {

	private static final String TAG = "CaptureActivity";

	/** 设置菜单项点击后暂时禁用的时间，避免用户多次点击*/
	private static final long TOGGLE_BTN_CLICK_DELAY = 500;
	/** 点击浏览打开安全网页后，返回应用的toast展示间隔*/		
	public static final long SHOW_SAFE_WEB_TOAST_DELAY = 2000;
	
	/**
	 * Created by initCamera once the driver opens and set to null in onResume and onPause, so
	 * every user must check for null before sending messages.
	 */
	CaptureHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume uses it to choose between opening
	 * the camera at once or waiting for the surface callback.
	 */
	private boolean hasSurface;
	/**
	 * Handed to the CaptureHandler constructor; in this class both are only ever set to null, in
	 * onResume.
	 */
	Collection<BarcodeFormat> decodeFormats;
	String characterSet;
	private HistoryManager historyManager;
	/**
	 * Set in initData and cleared after the first direct open attempt; later initCamera calls
	 * defer the open by 200 ms through CameraOpener instead.
	 */
	private boolean isFirstInit;
	/**
	 * Reference point for getDecodingCostTime; reset whenever the status view resets and when a
	 * decode arrives.
	 */
	private long startTime;
	
	/** 打开闪光灯标记*/
	private boolean flashOn;
	/** 相机管理类*/
	CameraManager cameraManager;
	/** 闪光灯图标，监听点击事件，用户手动开启、关闭闪光灯*/
	private TextView flashIcon;
	/** 设置按钮，用来弹出历史、反馈、关于等设置菜单*/
	TextView settingIcon;
	/** 浏览手机相册图片的按钮，可以直接浏览手机中照片库中的图片，进行解码*/
	private TextView pictureIcon;
	/** 提示语控件，主要是提醒用户将对准二维码识别区域，和需要在扫码过程根据不同状态变换不同的提示语提醒用户进行不同的操作*/
	TextView tipsTxt;
	/** 自动对焦失败的次数，连续失败时通过tipsTxt提示用户*/
	int focusFailedTimes;
	PopupWindow settingMenu;
	/** 判断是否用户进行了操作，包括历史、反馈、关于、解码结果、用户浏览照片库的相片*/
	boolean isAnyOperation;
	/** 用来标记错误dialog是否不是由按钮关闭的，关闭时据此上报数据*/
	boolean isClickBackKey;
	/** 相机打开失败时展示的dialog*/
	AlertDialogView errorDialog;
	/**
	 * Rebuilt on each active initCamera call; onPause removes it from the viewfinder's queue so a
	 * pending delayed open cannot run after the driver is closed.
	 */
	private CameraOpener initCameraRunnable;
	/**
	 * Non-null only while a decode result is on screen; onKeyDown relies on it to turn Back into a
	 * preview restart.
	 */
	private Result lastResult;
	/**
	 * Gates the autofocus-failure hint: cleared while a result dialog is shown and set again when
	 * the dialog's open action restarts the preview.
	 */
	boolean canShowToast;
	private Result savedResultToShow;

	/**
	 * True between onResume and onPause; initCamera and the delayed tip-reset runnable check it so
	 * neither touches a paused activity.
	 */
	boolean isActive;

	/** 用户点击浏览打开网页后，离开当前页面时展示Toast*/
	boolean headingForBrowser;
	/**
	 * On the third counted failure the highlighted hint is shown, the counter goes back to 0, and
	 * after 3000 ms the white default tip returns if the activity is still active. Successful
	 * focuses leave the count unchanged. Example: fail, success, fail, fail gives three failures
	 * and shows the hint.
	 */
	private AutoFocusCallback autofocusListener =  new AutoFocusCallback() {
		
		@Override
		public void onAutoFocus(boolean success) {
			if (!success && canShowToast) {
				focusFailedTimes++;
				
				if (focusFailedTimes >= 3) {
					tipsTxt.setText(R.string.intl_qr_mainpage_tips2);
					tipsTxt.setTextColor(getResources().getColor(R.color.qrcode_laser_color));
					focusFailedTimes = 0;
					tipsTxt.postDelayed(new Runnable() {
						
						@Override
						public void run() {
		                    if(isActive){
								tipsTxt.setText(R.string.intl_qr_mainpage_tips3);
								tipsTxt.setTextColor(getResources().getColor(R.color.gen_txt_symbol_white));
		                    }
						}
					}, 3000);
				}
			}
		}
	};
	
	ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	CameraManager getCameraManager() {
		return cameraManager;
	}
	
    /**
     * Keeps the screen awake for the whole session; the camera is not opened here but in onResume
     * once a surface exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.capture);
        initData();
        initView();
    }
    
    /**
     * Wires the three toolbar buttons to onClick, builds the settings popup and the camera-error
     * dialog, and positions the tip text below the scan frame on first draw.
     */
    private void initView() {
    	viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		// 初始化闪光灯图标按钮
		flashIcon = (TextView) findViewById(R.id.flash_icon);
		flashIcon.setOnClickListener(this);
		
		// 初始化设置按钮
		settingIcon = (TextView) findViewById(R.id.setting_icon);
		settingIcon.setOnClickListener(this);
		
		// 初始化浏览图片按钮
		pictureIcon = (TextView) findViewById(R.id.picture_icon);
		pictureIcon.setOnClickListener(this);
		
		//创建设置菜单container	
		initMenu(false);
		
		//创建相机打开失败dialog
		errorDialog = AlertDialogView.create(this, R.layout.intl_qr_result_dialog);
    	View customView = getLayoutInflater().inflate(R.layout.intl_qr_custom_layout, null);
    	
		errorDialog.reset();
		errorDialog.setCustomView(customView);
		
		//设置 errorDialog
		//1. 设置警告icon
		TextView iconTxt = (TextView) customView.findViewById(R.id.result_icon);
		iconTxt.setText(R.string.iconfont_camera_error);
		
		//2. 设置 Title
		TextView titleTxt = (TextView) customView.findViewById(R.id.custom_title);
		titleTxt.setText(R.string.intl_qr_camera_error_title);
		
		//3. 设置主要 content
		TextView majorContentTxt = (TextView) customView.findViewById(R.id.major_content);
		majorContentTxt.setText(R.string.intl_qr_camera_error_content);
		majorContentTxt.setVisibility(View.VISIBLE);
		
		//4. 隐藏不需要用的 minor content
		TextView minorContentTxt = (TextView) customView.findViewById(R.id.minor_content);
		minorContentTxt.setVisibility(View.GONE);
		
		//5. 隐藏不需要用的 additional content
		TextView additionalContentTxt = (TextView) customView.findViewById(R.id.additional_content);
		additionalContentTxt.setVisibility(View.GONE);
		
		//6. 标记返回键关闭，错误dialog只保留一个按钮
		isClickBackKey = true;
		errorDialog.setButtonVisibility(true, false);
		errorDialog.setPositiveButtonText(R.string.intl_antiharass_btn_ok);
		// The OK button clears isClickBackKey before dismissing, so the dismiss listener sends
		// only one quit report: 14 for the button, 15 for any other dismissal such as Back.
		errorDialog.setPositiveButtonListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reportQuitInService((byte) 14, 0, 0);
				isClickBackKey = false;
				errorDialog.dismiss();
			}
		});
		
		errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (isClickBackKey) {
					reportQuitInService((byte) 15, 0, 0);
				}
				// Every dismissal of the error dialog ends the activity, because scanning cannot
				// go on without a camera.
				finish();
			}
		});
		
		tipsTxt = (TextView) findViewById(R.id.tips_txt);
		final ViewTreeObserver viewTreeObserver = tipsTxt.getViewTreeObserver();
		// The framing rect is null until the camera manager can compute it, so the listener
		// returns false, skipping that frame's draw, and stays attached until a rect is available.
		viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				boolean result = false;
				final Rect rect = cameraManager == null ? null : cameraManager.getFramingRect();
				if (rect != null) {
					result = true;
					//根据扫描框的高度计算提示语的上边距
					int rectHeight = rect.height();
					int statusBarHeight = ViewUtils.getStatusBarHeight(CaptureActivity.this);
					int tipsMargin = getResources().getDimensionPixelSize(R.dimen.tips_margin);
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tipsTxt.getLayoutParams();
					if (layoutParams != null) {
						// Example: rect height 600 px, status bar 50 px, tips_margin 20 px gives
						// topMargin = 650 / 2 + 20 = 345.
						layoutParams.topMargin = (rectHeight + statusBarHeight) / 2  + tipsMargin;
						tipsTxt.setLayoutParams(layoutParams);
					}

					// The observer captured earlier may no longer be alive after the view
					// re-attaches, and removing from a dead observer throws, so the listener is
					// then removed from the view's current observer.
					if (viewTreeObserver.isAlive()) {
						viewTreeObserver.removeOnPreDrawListener(this);
					} else {
						final ViewTreeObserver tempObserver = tipsTxt.getViewTreeObserver();
						if (tempObserver != null) {
							tempObserver.removeOnPreDrawListener(this);
						}
					}
				}
				return result;
			}
		});
    }
    
    /**
     * Each navigation item reports its code, marks isAnyOperation and dismisses the popup before
     * starting its activity.
     */
    private void initMenu(boolean rebuild) {
		// The menu is built once, unless rebuild is true, which replaces the existing
		// popup.
		if (settingMenu == null || rebuild) {
			final View contentView = LayoutInflater.from(this).inflate(R.layout.intl_qr_setting_menu, null);
			final View historyItem = contentView.findViewById(R.id.history_item);
			historyItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new QrcodeScanReport((byte) 2, (byte) 8, getDecodingCostTime(), 0).report();
					isAnyOperation = true;
					settingMenu.dismiss();
					Intent intent = new Intent(CaptureActivity.this, HistoryActivity.class);
					DeviceInfo.startActivitySafely(CaptureActivity.this, intent);
				}
			});
			final View feedbackItem = contentView.findViewById(R.id.feedback_item);
			feedbackItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new QrcodeScanReport((byte) 2, (byte) 4, getDecodingCostTime(), 0).report();
					isAnyOperation = true;
					settingMenu.dismiss();
					Intent intent = new Intent(CaptureActivity.this, QRCodeFeedbackActivity.class);
					DeviceInfo.startActivitySafely(CaptureActivity.this, intent);
				}
			});
			
			final View aboutItem = contentView.findViewById(R.id.about_item);
			aboutItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new QrcodeScanReport((byte) 2, (byte) 9, getDecodingCostTime(), 0).report();
					isAnyOperation = true;
					settingMenu.dismiss();
					Intent intent = new Intent(CaptureActivity.this, QRCodeAboutActivity.class);
					DeviceInfo.startActivitySafely(CaptureActivity.this, intent);
				}
			});
			
			final ToggleButton askCheckbox = (ToggleButton) contentView.findViewById(R.id.ask_checkbox);
			askCheckbox.setChecked(GlobalPref.getInstance().isQrAskEnabled());
			final View askItem = contentView.findViewById(R.id.ask_item);
			askItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// All four items are disabled for TOGGLE_BTN_CLICK_DELAY ms, after which the
					// menu closes and they are re-enabled, so a quick second tap cannot flip the
					// setting straight back.
					historyItem.setClickable(false);
					feedbackItem.setClickable(false);
					aboutItem.setClickable(false);
					askItem.setClickable(false);
					
					v.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							settingMenu.dismiss();
							historyItem.setClickable(true);
							feedbackItem.setClickable(true);
							aboutItem.setClickable(true);
							askItem.setClickable(true);
						}
					}, TOGGLE_BTN_CLICK_DELAY);
					
					//以偏好设置中保存的状态为准进行切换
					int reportID;
					if (GlobalPref.getInstance().isQrAskEnabled()) {
						askCheckbox.setChecked(false);
						GlobalPref.getInstance().setQrAskEnabled(false);
						reportID = 10;
					} else {
						askCheckbox.setChecked(true);
						GlobalPref.getInstance().setQrAskEnabled(true);
						reportID = 11;
					}
					// The code is 10 when the setting was just turned off and 11 when turned on.
					new QrcodeScanReport((byte) 2, (byte) reportID, getDecodingCostTime(), 0).report();
					
				}
			});
			
			// The focusable flag lets the popup receive key events, which the menu-key listener
			// below depends on.
			settingMenu = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT, true);
			//点击返回按钮或者菜单外的地方隐藏menu
			settingMenu.setBackgroundDrawable(new BitmapDrawable());
			settingMenu.setAnimationStyle(R.style.menushow);
			settingMenu.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			settingMenu.setTouchable(true);
			settingMenu.setOutsideTouchable(true);
			
			settingMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					// Restores the normal selector colour that onClick replaced with the highlight
					// colour when it opened the menu.
					settingIcon.setTextColor(getResources().getColorStateList(R.drawable.intl_qr_icon_click_selector));
				}
			});

			/**设置contentView获得焦点object才能监听到KeyEvent*/
			contentView.setFocusableInTouchMode(true);
			contentView.setOnKeyListener(new OnKeyListener() {
				
				@Override
				public boolean onKey(View arg0, int keyCode, KeyEvent keyEvent) {
					boolean isHandled = false;
					// Only ACTION_DOWN of the menu key is consumed; its ACTION_UP and every other
					// key return unhandled.
					if (keyCode == KeyEvent.KEYCODE_MENU) {
						
						//按下menu键隐藏menu
						if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
							isHandled = true;
							if (settingMenu.isShowing()) {
								settingMenu.dismiss();
							}
						}
					}
					return isHandled;
				}
			});

			settingMenu.update();
			
		}
    }

	/**
	 * onPause closed the driver and quit the handler, so each resume builds a new HistoryManager
	 * and CameraManager, shows the torch as off and clears handler and lastResult.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
		headingForBrowser = false;
		focusFailedTimes = 0;
		
		historyManager = new HistoryManager(this);

		cameraManager = new CameraManager(getApplication(), autofocusListener);
		flashOn = false;
		flashIcon.setText(R.string.iconfont_flash_off);
		flashIcon.setTextColor(getResources().getColorStateList(R.drawable.intl_qr_icon_click_selector));

		viewfinderView.setCameraManager(cameraManager);

		handler = null;
		lastResult = null;

		// 设置竖向
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		resetStatusView();

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
		}

		decodeFormats = null;
		characterSet = null;
	}

	/**
	 * The pending delayed open is cancelled and isActive cleared before the handler quits and the
	 * driver closes, so nothing can reopen the camera during shutdown.
	 */
	@Override
	protected void onPause() {
		if (viewfinderView != null) {
			viewfinderView.removeCallbacks(initCameraRunnable);
		}
		isActive = false;
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		cameraManager.closeDriver();
		// With no surface yet, the callback added in onResume is detached so a later
		// surfaceCreated cannot open the camera while paused.
		if (!hasSurface) {
			SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			surfaceHolder.removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// headingForBrowser is set by the result dialog's dismiss callback; the toast then appears
		// SHOW_SAFE_WEB_TOAST_DELAY ms after this screen stops.
		if (headingForBrowser) {
			viewfinderView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					showCustomToast();
				}
			}, SHOW_SAFE_WEB_TOAST_DELAY);
		}
	}
	
	/**
	 * Built on the application context, so it can still show after this activity has left the
	 * foreground.
	 */
	final void showCustomToast() {
		View customView = getLayoutInflater().inflate(R.layout.intl_qr_toast_layout, null);
		TextView content = (TextView) customView.findViewById(R.id.toast_content);
		content.setText(R.string.intl_qr_safe_url_open_toast);
		Toast mToast = new Toast(getApplicationContext());
		mToast.setDuration(Toast.LENGTH_LONG);
		mToast.setView(customView);
		mToast.show();
	}

	/**
	 * Sends the final quit report with seconds since startTime and the history count, or 0 when no
	 * HistoryManager exists, then ends the process with System.exit.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (historyManager != null) {
			reportQuitInService((byte) 6, getDecodingCostTime(), historyManager.getCount());
		} else {
			reportQuitInService((byte) 6, getDecodingCostTime(), 0);
		}
		
		System.exit(0);
	}

	/**
	 * The statistics travel to DefendService as intent extras; isAnyOperation tells it whether the
	 * user did anything during the session.
	 */
	final void reportQuitInService(byte reportCode, int costTime, int historyAmount) {
		Intent intent = new Intent(this, DefendService.class);
		intent.putExtra("extra_service_report_quit", true);
		intent.putExtra("extra_service_report_quit_code", reportCode);
		intent.putExtra("extra_service_report_quit_time", costTime);
		intent.putExtra("extra_service_report_quit_history_amount", historyAmount);
		intent.putExtra("extra_service_report_quit_ever_opt", isAnyOperation);
		startService(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// While a result is showing, Back restarts the preview at once and is consumed;
				// without a result control falls through to the default case.
				if (lastResult != null) {
					restartPreviewAfterDelay(0L);
					isHandled = true;
					break;
				}
				// 没有解码结果时交给系统处理
			default:
				isHandled = super.onKeyDown(keyCode, event);
				break;
		}

		return isHandled;
	}

	/**
	 * The guard makes a repeated surfaceCreated a no-op, so the camera is set up once per surface.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	/**
	 * A null barcode bitmap marks a result that did not come from the live camera, and such
	 * results are not added to history here. startTime restarts so later reports measure from this
	 * decode, and the dialog appears 200 ms after the viewfinder enters success mode.
	 */
	public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
		isAnyOperation = true;
		
		new QrcodeScanReport((byte) 2, (byte) 5, getDecodingCostTime(), 0).report();
		startTime = System.currentTimeMillis();
		lastResult = rawResult;
		final DecodeResult decodeResult = ResultItemFactory.create(this, rawResult);
		
		boolean fromLiveScan = (barcode != null);
		
		if (fromLiveScan) {
			historyManager.addHistory(rawResult, decodeResult, SafetyLevel.Other);
		}
		
		viewfinderView.enableSuccessMode();
		viewfinderView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				showDecodedDialog(decodeResult);
			}
		}, 200);
	}

	final void showDecodedDialog(DecodeResult decodeResult) {
		// Open restarts the preview and re-enables focus hints; dismiss only flags
		// headingForBrowser for onStop; copy and back do nothing here.
		QrResultDialog resultDialog = new QrResultDialog((byte) 1, this, historyManager, new ScanActionListener() {
			@Override
			public void onOpen() {
				restartPreviewAfterDelay(0L);
				canShowToast = true;
			};
			@Override
			public void onDismiss() {
				headingForBrowser = true;
			};
			@Override
			public void onCopy() {
				
			}
			@Override
			public void onBack() {
				
			}
		});
		resultDialog.showResult(decodeResult);
		
		/** 当展示结果时，不允许展示Toast*/
		canShowToast = false;
	}

	/**
	 * Does nothing while paused. The first call opens the driver directly and creates the
	 * CaptureHandler, which starts the preview; an IOException or RuntimeException shows the error
	 * dialog and reports code 13. Later calls post CameraOpener 200 ms later instead.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		if (isActive) {
			initCameraRunnable = new CameraOpener(this, surfaceHolder);
			if (isFirstInit) {
				if (surfaceHolder == null) {
					throw new IllegalStateException("No SurfaceHolder provided");
				}
				// Returning here skips the reset below, so isFirstInit stays true when the camera
				// was already open.
				if (cameraManager.isOpen()) {
					return;
				}
				try {
					cameraManager.openDriver(surfaceHolder);
					// Creating the handler starts the preview, which can also
					// throw a RuntimeException.
					if (handler == null) {
						handler = new CaptureHandler(this, decodeFormats, null, characterSet, cameraManager);
					}
				} catch (IOException | RuntimeException e) {
					//未开启相机
					if (errorDialog != null) {
						errorDialog.show();
						new QrcodeScanReport((byte) 2, (byte) 13, 0, 0).report();
					}
				}
				// Cleared whether the open succeeded or failed, so a failure is not retried
				// directly on a later call.
				isFirstInit = false;
			} else {
				viewfinderView.postDelayed(initCameraRunnable, 200);
			}
		}
	}
	
	private void initData() {
		// Read before setQrLastOpenTime overwrites the stored time below, otherwise the gap would
		// always be zero.
		final int duration = getDurationValue();
		hasSurface = false;
		flashOn = false;
		isFirstInit = true;
		isAnyOperation = false;
		canShowToast = true;
		
		// A pending scanned flag changes the open report's first code and counts as user activity;
		// it is cleared so it applies to one open only.
		if (GlobalPref.getInstance().getQrScannedFlag()) {
			new QrcodeScanReport((byte) 1, (byte) 1, 0, duration).report();
			isAnyOperation = true;
			GlobalPref.getInstance().setQrScannedFlag(false);
		} else {
			new QrcodeScanReport((byte) 2, (byte) 1, 0, duration).report();
		}	
		GlobalPref.getInstance().setQrLastOpenTime(System.currentTimeMillis());
		reportCrashLog();
	}

	/**
	 * Whole hours since the previous open, truncated. Example: stored time 0 gives 0; 90 minutes
	 * ago gives 1; 30 minutes ago truncates to 0 and is replaced by 0xFFFF, so it differs from the
	 * never-opened value.
	 */
	private int getDurationValue() {
		int duration;
		long lastOpenTime = GlobalPref.getInstance().getQrLastOpenTime();
		if (lastOpenTime == 0) {
			duration = 0;
		} else {
			duration = (int) ((System.currentTimeMillis() - lastOpenTime) / (60 * 60 * 1000));
			if (duration == 0) {
				duration = 0xFFFF;
			}
		}
		return duration;
	}

	/**
	 * The upload runs on its own thread so it does not block onCreate.
	 */
	private void reportCrashLog() {
		// 上报错误日志(Crashes)
		new Thread(new Runnable() {

			@Override
			public void run() {
				new CrashUploader(CaptureActivity.this).uploadCrashes(true);
			}
		}).start();
	}


	/**
	 * Without a handler only the status view is reset; otherwise the restart_preview message is
	 * queued after delayMS.
	 */
	public void restartPreviewAfterDelay(long delayMS) {
		if (handler != null) {
			handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
		}
		resetStatusView();
	}

	/**
	 * Clearing lastResult here is what lets Back leave the screen again.
	 */
	private void resetStatusView() {
		viewfinderView.setVisibility(View.VISIBLE);
		viewfinderView.disableSuccessMode();
		lastResult = null;
		startTime = System.currentTimeMillis();
	}

	public void drawViewfinder() {
		viewfinderView.clearBitmap();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.flash_icon:
			switchFlashLight();
			break;
		case R.id.setting_icon:
			new QrcodeScanReport((byte) 2, (byte) 7, getDecodingCostTime(), 0).report();
			
			// Example: a 1080 px screen, 20 dp = 60 px at density 3 and menu_width 480 px give
			// offsetx 540; subtracting the icon's left edge turns that screen x into an offset
			// from the anchor.
			int screeWidth = ViewUtils.getScreenWidth(this);
			int offsetx = screeWidth - ViewUtils.dp2px(this, 20.0F) - getResources().getDimensionPixelSize(R.dimen.menu_width);
			settingMenu.showAsDropDown(v, offsetx - v.getLeft(), ViewUtils.dp2px(this, 10.0F));
			settingIcon.setTextColor(getResources().getColor(R.color.qrcode_laser_color));
			break;
		case R.id.picture_icon:
			new QrcodeScanReport((byte) 2, (byte) 12, getDecodingCostTime(), 0).report();
			isAnyOperation = true;
			Intent intent = new Intent(this, LocalImageActivity.class);
			DeviceInfo.startActivitySafely(this, intent);
			break;
		default:
			break;
		}
		
	}
	
    /**
     * flashOn mirrors the last torch request; onResume resets it to off because each resume uses a
     * new CameraManager.
     */
    private void switchFlashLight() {
    	
    	if (flashOn) {
    		new QrcodeScanReport((byte) 2, (byte) 3, getDecodingCostTime(), 0).report();
    		flashOn = false;
    		flashIcon.setTextColor(getResources().getColorStateList(R.drawable.intl_qr_icon_click_selector));
    		flashIcon.setText(R.string.iconfont_flash_off);
    		cameraManager.setTorch(false);
    	} else {
			new QrcodeScanReport((byte) 2, (byte) 2, getDecodingCostTime(), 0).report();
    		flashOn = true;
    		flashIcon.setTextColor(getResources().getColor(R.color.qrcode_laser_color));
    		flashIcon.setText(R.string.iconfont_flash_on);
    		cameraManager.setTorch(true);
    	}
    	
	}

    /**
     * Whole seconds since startTime, truncated; 2500 ms gives 2.
     */
    final int getDecodingCostTime() {
    	return (int) ((System.currentTimeMillis() - startTime) / 1000);
    }
    
}
