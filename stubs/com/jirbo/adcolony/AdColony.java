/*
 * Stand-in for the AdColony 2 SDK (not served); the ad network is not rebuilt here.
 */
package com.jirbo.adcolony;

import android.app.Activity;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import standin.StandInAds;

/**
 * One zone's status: "invalid" without an app id or zone, "off" offline, else "loading" until
 * the video is loaded and "active" after; showing spends it and the next loads. Availability
 * changes and rewards go to the registered listeners on the main thread.
 */
public class AdColony {
	static Activity activity;
	static String zone;
	private static String status;
	private static final List<AdColonyAdAvailabilityListener> availabilityListeners = new ArrayList<AdColonyAdAvailabilityListener>();
	private static final List<AdColonyV4VCListener> rewardListeners = new ArrayList<AdColonyV4VCListener>();

	public static boolean isConfigured() {
		return status != null;
	}

	public static void configure(Activity host, String clientOptions, String appId, String... zoneIds) {
		activity = host;
		zone = zoneIds.length > 0 ? zoneIds[0] : null;
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(zone)) {
			status = "invalid";
		} else {
			load();
		}
	}

	private static void load() {
		if (!StandInAds.online(activity)) {
			status = "off";
			return;
		}
		status = "loading";
		StandInAds.post(new Runnable() {
			@Override
			public void run() {
				status = "active";
				for (AdColonyAdAvailabilityListener listener : availabilityListeners) {
					listener.onAdColonyAdAvailabilityChange(true, zone);
				}
			}
		});
	}

	public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
		availabilityListeners.add(listener);
	}

	public static void addV4VCListener(AdColonyV4VCListener listener) {
		rewardListeners.add(listener);
	}

	public static String statusForZone(String zoneId) {
		return zoneId != null && zoneId.equals(zone) ? status : "invalid";
	}

	public static void resume(Activity host) {
		activity = host;
		if ("off".equals(status)) {
			load();
		}
	}

	public static void pause() {
	}

	static void spend() {
		load();
	}

	static void reward(String zoneId) {
		String[] reward = StandInAds.reward(zoneId);
		AdColonyV4VCReward result = reward == null ? new AdColonyV4VCReward(false, "", 0)
				: new AdColonyV4VCReward(true, reward[0], Integer.parseInt(reward[1].trim()));
		for (AdColonyV4VCListener listener : rewardListeners) {
			listener.onAdColonyV4VCReward(result);
		}
	}
}
