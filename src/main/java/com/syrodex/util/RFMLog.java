package com.syrodex.util;

import android.util.Log;

import java.util.Map;

/**
 * The SDK's log. Each level is on when android.util.Log finds it loggable for the tag "RFM"
 * (setprop log.tag.RFM VERBOSE turns all on); each method checks its level itself. A message is
 * written as "[type] message".
 */
public class RFMLog {
	private static final String TAG = "RFM";

	public static boolean canLogVerbose() {
		return Log.isLoggable(TAG, Log.VERBOSE);
	}

	public static boolean canLogDebug() {
		return Log.isLoggable(TAG, Log.DEBUG);
	}

	public static boolean canLogErr() {
		return Log.isLoggable(TAG, Log.ERROR);
	}

	public static void v(String tag, String type, String msg) {
		if (canLogVerbose()) {
			Log.v(tag, "[" + type + "] " + msg);
		}
	}

	public static void d(String tag, String type, String msg) {
		if (canLogDebug()) {
			Log.d(tag, "[" + type + "] " + msg);
		}
	}

	public static void e(String tag, String type, String msg) {
		if (canLogErr()) {
			Log.e(tag, "[" + type + "] " + msg);
		}
	}

	/**
	 * Logs the map's fields at a level: 1 error, 2 debug, any other verbose.
	 */
	public static void formatLog(String tag, String type, Map<String, String> fields, int level) {
		String msg = String.valueOf(fields);
		if (level == 1) {
			e(tag, type, msg);
		} else if (level == 2) {
			d(tag, type, msg);
		} else {
			v(tag, type, msg);
		}
	}
}
