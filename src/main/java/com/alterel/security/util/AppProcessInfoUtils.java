/*
 * Lists running app processes through RunningProcessLister and maps a pid to its process name by
 * scanning that list. Both methods validate their arguments first.
 */
package com.alterel.security.util;

import android.content.Context;

import android.app.ActivityManager.RunningAppProcessInfo;
import com.alterel.activitymanagerhelper.RunningProcessLister;

import java.util.List;

public class AppProcessInfoUtils {

	public static List<RunningAppProcessInfo> getRunningProcesses(Context ctx) {
		Validate.checkNotNull(ctx, "ctx");

		final RunningProcessLister lister = new RunningProcessLister();
		return lister.getRunningProcesses(ctx);
	}

	public static String getProcessNameByPid(Context ctx, int pid) {
		Validate.checkNotNull(ctx, "ctx");
		// Validate may only log, so with assertions off a negative pid still reaches the scan and
		// matches nothing.
		Validate.checkArgument(pid > -1, "invalid pid=" + pid);

		// Stays the empty string when no listed process has the pid.
		String proc = "";
		List<RunningAppProcessInfo> procs = getRunningProcesses(ctx);
		for (RunningAppProcessInfo proc_info : procs) {
			if (proc_info.pid == pid) {
				proc = proc_info.processName;
				break;
			}
		}
		return proc;
	}

}
