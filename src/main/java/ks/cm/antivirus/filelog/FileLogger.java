/*
 * Appends timestamped lines to a log file while logging is enabled, choosing the file path once
 * when the singleton is built.
 */
package ks.cm.antivirus.filelog;

import android.text.format.DateFormat;

import com.alterel.security.util.PackageInfoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ks.cm.antivirus.common.util.AppStorage;
import ks.cm.antivirus.main.MobileDubaApplication;

public class FileLogger {
	private String logPath = AppStorage.getLogDirectory() + "/scan.txt";
	private boolean enabled = false;

	static private FileLogger instance = null;

	static public synchronized FileLogger getInstance() {
		if (instance == null) {
			instance = new FileLogger(null);
			instance.initLogPath();
		}

		return instance;
	}

	private FileLogger(String path) {
		if (path != null) {
			this.logPath = path;
		}
	}
	private void initLogPath() {
		File f = new File(logPath);
		try {
			// If the file cannot be created in the log directory, a path under the app's data
			// directory is used instead; that file is created by the first append.
			f.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (!f.exists()) {
			logPath = "/data/data/" + PackageInfoUtil.getPackageNameOrDefault(MobileDubaApplication.getInstance().getApplicationContext()) + "/app_log/my.log";
		}
	}

	public int writeLine(String line) {
		if (!this.enabled) {
			return 0;
		}

		try {
			// kk is the 24-hour clock from 01 to 24, so a line starts like [14:05:09] followed
			// directly by the message.
			String time = DateFormat.format("[kk:mm:ss]", System.currentTimeMillis()).toString();

			byte[] linebytes = (time + line).getBytes();
			FileOutputStream fos = new FileOutputStream(logPath, true);
			fos.write(linebytes);
			fos.write("\r\n".getBytes());
			fos.close();

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		// Counts characters, not bytes written; 0 means disabled and -1 a failed write.
		return line.length();
	}
}
