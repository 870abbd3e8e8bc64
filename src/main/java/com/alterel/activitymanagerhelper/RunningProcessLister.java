/*
 * Asks the activity manager for the running app processes and returns the system's list as is, or
 * a new empty list when the service or its list is missing, so callers can iterate without a null
 * check.
 */
package com.alterel.activitymanagerhelper;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the running processes the system lets this app see; never null.
 */
public class RunningProcessLister {

    public List<RunningAppProcessInfo> getRunningProcesses(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> procs = am == null ? null : am.getRunningAppProcesses();
        return procs != null ? procs : new ArrayList<RunningAppProcessInfo>();
    }
}
