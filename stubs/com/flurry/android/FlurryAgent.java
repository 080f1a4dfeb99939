/*
 * Stand-in for the Flurry analytics SDK (not served): it logs what it would report.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
	private static final String TAG = "Flurry";
	private static String apiKey;

	/**
	 * Context is ignored; the key only labels later session log lines.
	 */
	public static void init(Context context, String key) {
		apiKey = key;
		Log.i(TAG, "init(" + key + ")");
	}

	public static void onStartSession(Context context) {
		Log.i(TAG, "onStartSession(" + apiKey + ")");
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "onEndSession(" + apiKey + ")");
	}

	public static void logEvent(String event) {
		Log.i(TAG, "logEvent(" + event + ")");
	}

	public static void logEvent(String event, Map<String, String> params) {
		Log.i(TAG, "logEvent(" + event + ", " + params + ")");
	}
}
