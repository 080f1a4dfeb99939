/*
 * Sends one event to each analytics SDK chosen when the session started, after filling in any
 * missing fields. AnalyticsCenterJni sets the shared context, debug flag, SDK list and tracker,
 * and must start a session before these calls reach any SDK. In debug mode sendEvent only logs,
 * and endSession does nothing.
 */
package com.common.android.analyticscenter;

import android.content.Context;

import com.common.android.analytics.Analytics;
import com.common.android.analyticscenter.utils.DebugUtil;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Sends each event to the analytics SDKs of the session's mask, whose bits are DebugUtil's SDK
 * ids: 1 Flurry, 2 the own analytics, 4 Google Analytics. In debug mode events are only logged
 * through DebugUtil.
 */
public class AnalyticsCenter {

	public static final int SDK_FLURRY = 1;
	public static final int SDK_NATIVE = 2;
	public static final int SDK_GA = 4;

	protected static AnalyticsCenter instance;

	protected Context mContext;
	protected boolean isDebug;
	protected int platformCode;
	/**
	 * The SDK ids whose bit was set in the session's mask; each startSession refills it.
	 */
	protected List<Integer> sdks = new ArrayList<Integer>();
	/**
	 * Null unless Google Analytics was chosen and the session started outside debug mode; while it
	 * is null, the GA branches below are skipped.
	 */
	protected Tracker tracker;

	/**
	 * Returns null until a session has started.
	 */
	public static AnalyticsCenter getInstace() {
		return instance;
	}

	/**
	 * A value of -1 means no value.
	 */
	public void sendEvent(String category, String action, String label, long value) {
		// Logging comes before the debug return, so debug builds still see every event with its
		// raw, unfilled fields.
		DebugUtil.logEvent(mContext, sdks, isDebug, category, action, label, value);
		if (isDebug) {
			return;
		}
		if (category == null || category.length() < 1) {
			category = DebugUtil.CATEGORY_USER;
		}
		if (action == null) {
			action = "";
		}
		if (label == null) {
			label = "";
		}
		// The own analytics skips the app/retention event, while Flurry still gets it if chosen.
		if (sdks.contains(SDK_NATIVE) && !("app".equals(category) && "retention".equals(action))) {
			Analytics.getInstance(mContext).doAnalytics(category, action, label, value);
		}
		if (sdks.contains(SDK_FLURRY)) {
			if (label.length() > 0) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("label", label);
				if (value >= 0) {
					params.put("value", String.valueOf(value));
				}
				// Flurry's event name joins category and action: "level", "win", "hard", 3 becomes
				// "level_win" with label "hard" and value "3".
				FlurryAgent.logEvent(category + "_" + action, params);
			} else {
				FlurryAgent.logEvent(category + "_" + action);
			}
		}
		// Google Analytics gets only the session pause, end and resume events.
		if (tracker != null && "session".equals(category)
				&& ("pause".equals(action) || "end".equals(action) || "resume".equals(action))) {
			HitBuilders.EventBuilder event = new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label);
			if (value >= 0) {
				event.setValue(value);
			}
			tracker.send(event.build());
		}
	}

	public void endSession() {
		if (isDebug) {
			return;
		}
		if (sdks.contains(SDK_NATIVE)) {
			Analytics.getInstance(mContext).endSession();
		}
		if (sdks.contains(SDK_FLURRY)) {
			FlurryAgent.onEndSession(mContext);
		}
		if (tracker != null) {
			tracker.send(new HitBuilders.EventBuilder().setCategory("session").setAction("end").build());
		}
	}
}
