/*
 * Application class that checks, while the base context is attached, that the installed version
 * code equals its build number, and ends the process if they differ. It then reads the process
 * name, sets up RuntimeCheck with it and installs the crash handler. onCreate records whether this
 * version code is launching for the first time, then runs the startup work, which waits on the
 * install signal, creates the proxy if needed and runs its startup. After that it opens a latch
 * that other code can poll or await. Locale changes are stored at once, but reach the proxy only
 * after the latch opens; until then they repost themselves on the main looper every 500 ms.
 */
package ks.cm.antivirus.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alterel.security.util.PackageInfoUtil;
import com.multidex.MultiDexApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MobileDubaApplication extends MultiDexApplication {

	public final static String TAG = "MobileDubaApplication";

	public final static boolean IS_BETA = false;
	/**
	 * Copied into mDoAsyncOnCreate by onCreate; while false, startup runs synchronously on the
	 * main thread.
	 */
	public final static boolean ENABLE_LAZY_CLASS_LOADER = false;

	private final static String PREFS_FILE = "multidex.version";

	/**
	 * Static, so setStartFrom and getStartFrom share one value across the whole process, and it
	 * stays -1 until set.
	 */
	private static int startFrom = -1;

	/**
	 * Compared with the installed package's version code when the base context is attached; a
	 * mismatch logs an error and exits the process.
	 */
	public final static String NEW_BUILD_NUM = String.valueOf(10095000);

	/**
	 * Key for the version code recorded at the last launch in the multidex.version preferences.
	 */
	private final static String PREFS_UI_PROC_LAST_LAUNCH_VERSION = "UIProcFirstLaunch";


	String mProcName;
	/**
	 * Passed unchanged to the proxy constructor.
	 */
	private final int mIntroPageFlag = 2;
	/**
	 * Main-looper handler that locale updates repost themselves on while startup is still running.
	 */
	Handler uiHandler;

	// put interested properties into this class's instance
	MobileDubaApplicationProxy appProxy;

	private static MobileDubaApplication theApp;
	/** 本次Application启动的时间，毫秒 **/
	private long mlStartTimeMS = 0;

	private Locale mPhoneLocale = null;
	public MobileDubaApplication() {
		super();
		// Set in the constructor so getInstance returns this object before onCreate has run.
		theApp = this;
		// 记录Application启动的时间
		mlStartTimeMS = System.currentTimeMillis();
	}

	/**
	 * Prefers the locale saved by the last configuration change and otherwise reads the current
	 * resources locale.
	 */
	public Locale GetPhoneLocale() {
		return (mPhoneLocale == null) ? getResources().getConfiguration().locale
				: mPhoneLocale;
	}

	public static MobileDubaApplication getInstance() {
		return theApp;
	}
	/**
	 * 1 * 60 * 1000 = 60000 ms, the limit for waiting on the install signal before startup fails.
	 */
	public final static long WAIT_SIGNAL_TIMEOUT = 1 * 60 * 1000;

	/**
	 * Count of 1, opened once by the startup runnable; after that isOnCreateDone is true and
	 * waiters return at once.
	 */
	final CountDownLatch onCreateDoneSignal = new CountDownLatch(1);

	public boolean isOnCreateDone() {
		return onCreateDoneSignal.getCount() == 0;
	}

	/**
	 * Returns false if the timeout passes before startup finishes.
	 */
	public boolean waitOnCreateDoneSignal(long timeout, TimeUnit unit) throws InterruptedException {
		return onCreateDoneSignal.await(timeout, unit);
	}


	/**
	 * From Honeycomb on, MODE_MULTI_PROCESS is added so that each of the app's processes rereads
	 * values another process wrote.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(
				PREFS_FILE,
				Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
						? Context.MODE_PRIVATE
						: Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
	}

	private void checkIsMainDexInstallSuccess(Context base) {
		long lSysVerCode = PackageInfoUtil.getVersionCode(base);
		long lCurVerCode = Long.valueOf(NEW_BUILD_NUM);
		// For example, an installed 10094000 against the built 10095000 logs the error and exits
		// with -1.
		if (lCurVerCode != lSysVerCode) {
			Log.e(TAG,
					"CRITICAL ERROR!!! lSysVerCode " + lSysVerCode
					+ " != lCurVerCode "+ lCurVerCode);
			System.exit(-1);
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		// Runs before super.attachBaseContext, so a mismatch exits before any other setup happens.
		checkIsMainDexInstallSuccess(base);
		super.attachBaseContext(base);
		uiHandler = new Handler(base.getMainLooper());
		// The name must be read before RuntimeCheck.init, which receives it; getCurProcessName
		// later depends on RuntimeCheck.
		mProcName = readProcessName();
		RuntimeCheck.init(mProcName);
		MyCrashHandler.getInstance().init(this);
	}

	private boolean mDoAsyncOnCreate;
	public boolean isDoAsyncOnCreate () {
		return mDoAsyncOnCreate;
	}
	@Override
	public void onCreate() {
		super.onCreate();

		Runnable applicationOnCreateRunnable = new ApplicationOnCreateRunnable(this);

		// The returned first-launch flag is ignored here; only the stored version code is updated.
		updateUIProcFirstLaunchStatus();

		mDoAsyncOnCreate = ENABLE_LAZY_CLASS_LOADER;
		if (mDoAsyncOnCreate) {
			Log.d(TAG, "run applicationOnCreateRunnable at background thread");
			new Thread(applicationOnCreateRunnable, "MobileDubaApplication.onCreate").start();
		} else {
			Log.d(TAG, "run applicationOnCreateRunnable at main thread");
			applicationOnCreateRunnable.run();
		}
	}

	/**
	 * If the stored value is -1 (nothing saved) and the current value is 10095000, this returns
	 * true and commits 10095000; the next launch of the same version returns false.
	 */
	private boolean updateUIProcFirstLaunchStatus() {
		boolean isFirstLaunch;
		long lBuildVer = getPreferences(this).getLong(
				PREFS_UI_PROC_LAST_LAUNCH_VERSION, -1);
		long curBuildVer = PackageInfoUtil.getVersionCode(this);

		isFirstLaunch = (curBuildVer != lBuildVer);
		if (isFirstLaunch) {
			getPreferences(this).edit()
			.putLong(PREFS_UI_PROC_LAST_LAUNCH_VERSION, curBuildVer)
			.commit();
		}
		return isFirstLaunch;
	}

	public long getProcessStartTimeMS() {
		return mlStartTimeMS;
	}

	public static void startDefendService(){
		MobileDubaApplicationProxy.initBackground() ;
	}

	/**
	 * app 检测到APP语言变化时，修改自己在内存中的locale。
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A null configuration or locale returns without changing the stored locale or notifying
		// the proxy.
		if (newConfig != null && newConfig.locale != null) {
			mPhoneLocale = newConfig.locale;
		} else {
			return;
		}

		Runnable onConfigurationChangedRunnable = new OnConfigurationChangedRunnable(this, newConfig);

		// Runs on the calling thread; if startup has not finished, the runnable reposts itself on
		// uiHandler.
		onConfigurationChangedRunnable.run();
	}
	

	/**
	 * Returns null when getExternalFilesDir returns null or throws one of the three caught
	 * exceptions.
	 */
	public File getExternalFilesRootDir() {
		File externalFilesRootDir = null;
		try {
			externalFilesRootDir = super.getExternalFilesDir(null);
		} catch (NullPointerException e) {
		} catch (SecurityException e) {
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		return externalFilesRootDir;
	}

	/**
	 * 获取本进程缩写名称
	 */
	public String getCurProcessName() {
		// Checks the defend-service, main, crash-report and scan-service processes in that order;
		// any other process gets the plain package name.
		if (RuntimeCheck.isDefendServiceProcess()) {
			return PackageInfoUtil.getPackageNameOrDefault(this) + ":DefendService";
		} else if (RuntimeCheck.isMainProcess()) {
			return PackageInfoUtil.getPackageNameOrDefault(this);
		} else if (RuntimeCheck.isCrashReportProcess()) {
			return PackageInfoUtil.getPackageNameOrDefault(this) + ":CrashReport";
		} else if (RuntimeCheck.isScanServiceProcess()) {
			return PackageInfoUtil.getPackageNameOrDefault(this) + ":ScanService";
		}

		return PackageInfoUtil.getPackageNameOrDefault(this);
	}
	/**
	 * 返回进程名称
	 * @return 进程名称，如果异常返回 getApplicationInfo().processName
	 */
	public String readProcessName() {
		File cmdlineFile = new File("/proc/self/cmdline");

		if (!cmdlineFile.exists() || cmdlineFile.isDirectory()) {
			return getApplicationInfo().processName;
		}

		BufferedReader cmdlineReader = null;
		try {
			cmdlineReader = new BufferedReader(new InputStreamReader(
					new FileInputStream(cmdlineFile)));
			String processName = cmdlineReader.readLine();
			if (!TextUtils.isEmpty(processName)) {
				// trim removes trailing whitespace and control characters, including the NUL bytes
				// that separate entries in cmdline.
				return processName.trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (cmdlineReader != null) {
					cmdlineReader.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Reached when the first line is empty or reading fails.
		return getApplicationInfo().processName;
	}

	public int getStartFrom() {
		return startFrom;
	}

	public void setStartFrom(int startFrom) {
		MobileDubaApplication.startFrom = startFrom;
	}

	/**
	 * Startup work run by onCreate, either inline or on its own thread.
	 */
	static class ApplicationOnCreateRunnable
	implements Runnable {
		final MobileDubaApplication app;

		ApplicationOnCreateRunnable(MobileDubaApplication mobileDubaApplication) {
			this.app = mobileDubaApplication;
		}
		public void run() {
			try {
				// A timeout or interrupt throws a RuntimeException, so the proxy is not started
				// and the latch stays closed.
				if (!this.app.waitInstallDoneSignal(WAIT_SIGNAL_TIMEOUT, TimeUnit.MILLISECONDS)) {
					throw new RuntimeException("waitInstallDoneSignal timeout");
				}
			}
			catch (InterruptedException interruptedException) {
				throw new RuntimeException("Interrupted", interruptedException);
			}
			// Builds the proxy only when none exists yet, using the process name read in
			// attachBaseContext.
			if (this.app.appProxy == null) {
				this.app.appProxy = new MobileDubaApplicationProxy(this.app, this.app.mProcName, this.app.mIntroPageFlag);
			}
			this.app.appProxy.runStartup();
			// Counted down only after runStartup returns, so isOnCreateDone means that startup has
			// completed.
			this.app.onCreateDoneSignal.countDown();
		}
	}

	static class OnConfigurationChangedRunnable
	implements Runnable {
		final MobileDubaApplication app;
		/**
		 * The configuration captured when the change happened, applied later if startup is still
		 * running.
		 */
		final Configuration configuration;

		OnConfigurationChangedRunnable(MobileDubaApplication mobileDubaApplication, Configuration configuration) {
			this.app = mobileDubaApplication;
			this.configuration = configuration;
		}
		public void run() {
			// Retries every 500 ms on the main looper until the latch opens.
			if (this.app.isOnCreateDone()) {
				this.app.appProxy.applyLocale(this.configuration.locale);
			} else {
				// retry until onCreate has finished
				this.app.uiHandler.postDelayed(this, 500);
			}
		}
	}
}
