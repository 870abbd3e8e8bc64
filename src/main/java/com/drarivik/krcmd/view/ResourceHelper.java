/*
 * Resolves a resource id from its type and name inside the calling app's own package at runtime.
 */
package com.drarivik.krcmd.view;

import android.content.Context;
import android.content.res.Resources;

public class ResourceHelper {
	
	public static int getResourceId(Context context, String type, String name) {
		// 0 is returned when any step throws, and getIdentifier also yields 0 for an unknown name.
		int id = 0;
		try {
			String packageName = context.getPackageName();
			Resources resources = context.getPackageManager().getResourcesForApplication(packageName);
			id = resources.getIdentifier(name, type, packageName);
		} catch (Exception e) {
		}
		return id;
	}

}
