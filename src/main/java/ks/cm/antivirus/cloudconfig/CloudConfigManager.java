/*
 * Manages the cloud configuration lifecycle. initConfig loads the on-disk files into
 * CloudConfigStore on a background thread. requestUpdate sets a repeating alarm and, unless the
 * last update was under three hours ago, starts a download. When the download reports completion,
 * the listener renames the .new files, records versions, reloads the store and runs the tasks
 * queued through scheduleUpdate.
 */
package ks.cm.antivirus.cloudconfig;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.drarivik.utils.log.DebugMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ks.cm.antivirus.cache.CfgFile;
import ks.cm.antivirus.cache.VersionUtil;
import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.main.MobileDubaApplication;

public class CloudConfigManager {
	private static CloudConfigManager sInstance = null;
	CloudConfigDownloader downloader	= null;
	private CloudConfigChecker	 checker	= null;
	/**
	 * This flag makes overlapping checkInitState calls return false rather than reload. It is read
	 * outside the lock.
	 */
	private Boolean		initializing= false;
	private final Object	lock = new Object();
	/**
	 * Tasks added here run in onUpdated after each completed update.
	 */
	List<Runnable> pendingTasks = new ArrayList<Runnable>();
	
	public static CloudConfigManager getInstance() {
		if (sInstance == null) {
			sInstance = new CloudConfigManager();
		}
		return sInstance;
	}
	
	public String getValue(String section, String key,
			String defaultValue) {
		return ((CloudConfigStore.getInstance() == null) ? defaultValue :
			CloudConfigStore.getInstance().getValue(section, key, defaultValue));
	}
	
	public void initConfig() {
		Thread threadInitCfg = new Thread("CloudCfgManager:initCfg") {
			@Override
			public void run() {
				CloudConfigManager.this.checkInitState();
			}
		};
		threadInitCfg.start();
	}
	
	public void scheduleUpdate(Runnable task) {
		try {
			Context ctx = MobileDubaApplication.getInstance().getApplicationContext();
			Intent intent = new Intent(ctx, CloudCfgIntentService.class);
			intent.setAction(CloudCfgIntentService.ACTION_UPDATE_CLOUD_CFG);
			
			final PendingIntent serviceIntent =
					PendingIntent.getService(ctx, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
			// The old alarm is cancelled first, so rescheduling leaves one alarm, not several.
			am.cancel(serviceIntent);
			
			/**
			 * 3 ~ 6 hours
			 */
			long interval = (long)(3 * AlarmManager.INTERVAL_HOUR
				+ Math.random() * 3 * AlarmManager.INTERVAL_HOUR);
			// The interval is random between 3 and 6 hours; Math.random() = 0.5 gives 4.5 hours.
			// The same value is used for the first trigger and the repeat, and RTC does not wake a
			// sleeping device.
			am.setRepeating(AlarmManager.RTC,
					System.currentTimeMillis() + interval,
					interval,
					serviceIntent);
			
			if (task != null) {
				pendingTasks.add(task);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean checkInitState() {
		boolean ret = false;
		// If a load is already running, this returns false at once.
		if (initializing) {
			return ret;
		}
		
		synchronized (lock) {
			initializing = true;
		}
		
		try {
			int result = -1;
			
			// get cloud cfg files from updated cache
			if (checker == null) {
				checker = new CloudConfigChecker();
			}
			
			if (downloader == null) {
				downloader = new CloudConfigDownloader(listener);
			}
			final String dirPath = downloader.getCloudDir();
			// Success means verifyConfigFiles returned 0, that is every listed file loaded.
			result = checker.verifyConfigFiles(dirPath);
			
			synchronized (lock) {
				initializing = false;
			}
			
			ret = (result == 0);
		} catch (Throwable t) {
			synchronized (lock) {
				initializing = false;
			}
			// The flag is reset before rethrowing, so a failed load does not block later calls.
			throw t;
		}
		
		return ret;
	}
	
	public void requestUpdate(boolean force) {
		scheduleUpdate(null);
		
		long tsLastUpdate = 0;
		try {
			tsLastUpdate = GlobalPref.getInstance().getCloudUpdateTime();
		} catch (Exception e) {
			// When the stored time cannot be read, it is reset to now, so this non-forced request
			// stops at the three-hour check.
			GlobalPref.getInstance().setCloudUpdateTime(System.currentTimeMillis());
			DebugMode.log("CloudCfgManager", "Err: failed to get cloud update time, reset it");
		}
		
		long duration = (System.currentTimeMillis() - tsLastUpdate);
		// With force false, a last update 2 hours ago returns here; one 4 hours ago goes on to
		// download.
		if (!force && (duration < (3 * AlarmManager.INTERVAL_HOUR))) {
			return;
		}
		
		if (downloader == null) {
			downloader = new CloudConfigDownloader(listener);
		}
		downloader.startUpdate(force);
	}
	
	private final CfgUpdateListener listener = new CfgUpdateListener() {
		/**
		 * Callback for updating done.
		 */
		@Override
		public void onUpdated() {
			// Files are applied before the tasks run, so the tasks read the reloaded values.
			applyDownloadedFiles();
			for (Runnable task : pendingTasks) {
				task.run();
			}
		}
	};

	/**
	 * Puts the downloaded .new files in place, records their versions and reloads the store. The
	 * main_cfg version is recorded only once every item it lists is current, so a failed item is
	 * fetched again by the next update.
	 */
	void applyDownloadedFiles() {
		final CfgFile mainCfg = CloudConfigStore.getInstance().getConfig();
		for (File file : downloader.getDownloadedFiles()) {
			// Removes the ".new" suffix; for example "ads.new" becomes "ads".
			final String name = file.getName().substring(0, file.getName().length() - ".new".length());
			// A version is recorded only when the rename succeeds. main_cfg's version is handled
			// by the completeness check below.
			if (file.renameTo(new File(file.getParentFile(), name)) && !"main_cfg".equals(name)) {
				GlobalPref.getInstance().setCloudCfgVersion(name, mainCfg.getValue(name, "version"));
			}
		}
		boolean complete = true;
		for (String name : mainCfg.getSectionNames()) {
			// For example, a section at version "3" with "2" recorded makes complete false.
			complete &= "main_cfg".equals(name) || VersionUtil.compareVersions(mainCfg.getValue(name, "version"),
					GlobalPref.getInstance().getCloudCfgVersion(name)) <= 0;
		}
		if (complete) {
			GlobalPref.getInstance().setCloudCfgVersion("main_cfg", mainCfg.getValue("main_cfg", "version"));
		}
		// Reloads the store from the files just renamed into place.
		checkInitState();
	}
}
