/*
 * Static wrappers that report whether the device has a multitouch screen and the per-app memory
 * class, in megabytes, from ActivityManager.
 */
package com.solderel;

import android.app.ActivityManager;
import android.content.pm.PackageManager;

public class EclairHelper {
	static boolean GetCanMultitouch(PackageManager aPackageManager) {
		return aPackageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
	}

	static int GetMemoryClass(ActivityManager aActivityManager) {
		return aActivityManager.getMemoryClass();
	}
}
