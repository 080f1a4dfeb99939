package com.common.android.system;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Device and app facts for the contact-us mail.
 */
public class SystemInfo {

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Returns "" when the package is not found.
	 */
	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getModel() {
		return Build.MODEL;
	}
}
