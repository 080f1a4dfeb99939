/*
 * Stand-in for a Google Analytics tracker (Play services, not served): each hit is logged with its
 * values and the current screen.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
	private final String trackingId;
	private String screenName;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void enableExceptionReporting(boolean enable) {
	}

	public void enableAdvertisingIdCollection(boolean enable) {
	}

	public void enableAutoActivityTracking(boolean enable) {
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Map<String, String> values = new TreeMap<String, String>(hit);
		if (screenName != null) {
			values.put("screen", screenName);
		}
		Log.i("GoogleAnalytics", "send(" + trackingId + ", " + values + ")");
	}
}
