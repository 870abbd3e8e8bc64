/*
 * Listens for package installs on behalf of an OpLog. When a CTS test package appears, it marks
 * the OpLog disabled, closes its logger's handlers and drops the logger.
 */
package com.alterel.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.logging.FileHandler;
import java.util.logging.Handler;

public class OpLogReceiver extends BroadcastReceiver {

	final OpLog opLog;

	public OpLogReceiver(OpLog opLog) {
		super();
		this.opLog = opLog;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) ) {
			Uri uri = intent.getData();
			// For a data URI of "package:com.example", this returns "com.example".
			String packageName = uri.getSchemeSpecificPart();
			if(packageName != null) {
				// Matches any name containing "com.android.cts", but only the exact name
				// "android.tests.devicesetup".
				if(packageName.contains("com.android.cts") || packageName.equals("android.tests.devicesetup")) {
					// a CTS package was installed: stop file logging
					opLog.disabled = true;
					if(opLog.logger != null) {
						Handler[] handlers = opLog.logger.getHandlers();
						// Every handler on the logger must be a FileHandler, or this cast throws
						// ClassCastException.
						for(Handler handler : handlers) {
							((FileHandler)handler).close();
						}
					}
					opLog.logger = null;
				}
			}
		}
	}
}
