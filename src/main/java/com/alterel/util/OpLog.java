/*
 * Sets up a log directory under the storage directory and creates one OpLog at class load. Its
 * constructor takes the application context and registers an OpLogReceiver for package installs.
 * That receiver writes to OpLog's package-private disabled and logger fields to shut logging down.
 */
package com.alterel.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alterel.storage.StorageHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

import ks.cm.antivirus.main.MobileDubaApplication;

public class OpLog {

	public static File logDir;
	public static File systemInfoFile;
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);

	FileHandler fileHandler;
	Logger logger;
	boolean active = false;
	/**
	 * Initialized before the static block below runs, so logDir and systemInfoFile are still null
	 * during the constructor.
	 */
	private static OpLog INSTANCE = new OpLog();
	boolean disabled = false;
	Context context;
	OpLogReceiver receiver;

	static {
		try {
			// If the storage lookup throws, both files are set to null, so callers must handle a
			// null logDir.
			logDir = new File(StorageHelper.getDirectory(), "logs");
			systemInfoFile = new File(logDir, "system.info");
		} catch(Exception e) {
			e.printStackTrace();
			logDir = systemInfoFile = null;
		}
	}

	private OpLog() {
		context = MobileDubaApplication.getInstance().getApplicationContext();
		fileHandler = null;
		logger = null;
		active = false;
		registerPackageReceiver();
	}

	private void registerPackageReceiver() {
		// The receiver field is assigned before registration. It stays set even if registration
		// fails, which stops a second attempt.
		if(receiver == null) {
			receiver = new OpLogReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_PACKAGE_ADDED);
			// Package-added broadcasts carry a package: URI, and a filter without this scheme
			// would not match them.
			filter.addDataScheme("package");
			try{
				context.registerReceiver(receiver, filter);
			}catch(SecurityException e) {
				e.printStackTrace();
			}
		}
	}
}
