/*
 * Stand-in for the Chartboost SDK (not served); the ad network is not rebuilt here.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

import standin.FullScreenAdActivity;
import standin.StandInAds;

/**
 * Interstitials by location, cached and shown in CBImpressionActivity; callbacks arrive on the
 * main thread. A cache without an app id finds no ad; offline, the internet is unavailable. A tap
 * on the shown ad is a click and closes it.
 */
public class Chartboost {
	private static Activity host;
	private static String appId;
	private static String appSignature;
	private static ChartboostDelegate delegate;
	private static final Set<String> cached = new HashSet<String>();

	public static String getSDKVersion() {
		// Returns fixed text, unlike the real SDK, which reports its own version.
		return "stand-in";
	}

	public static void startWithAppId(Activity activity, String id, String signature) {
		host = activity;
		appId = id;
		appSignature = signature;
	}

	public static void setActivityCallbacks(boolean enabled) {
	}

	public static void setDelegate(ChartboostDelegate chartboostDelegate) {
		delegate = chartboostDelegate;
	}

	/**
	 * The level is ignored, so this stub never logs through it.
	 */
	public static void setLoggingLevel(CBLogging.Level level) {
	}

	public static void onCreate(Activity activity) {
		host = activity;
	}

	public static void onStart(Activity activity) {
		host = activity;
	}

	/**
	 * These lifecycle hooks are empty here, unlike the real SDK, which does its own work in them.
	 */
	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static void cacheInterstitial(final String location) {
		StandInAds.post(new Runnable() {
			@Override
			public void run() {
				// No server check is made: any non-empty id and signature lead to a cached ad.
				if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSignature)) {
					delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
				} else if (!StandInAds.online(host)) {
					delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.INTERNET_UNAVAILABLE);
				} else {
					cached.add(location);
					delegate.didCacheInterstitial(location);
				}
			}
		});
	}

	public static boolean hasInterstitial(String location) {
		return cached.contains(location);
	}

	public static void showInterstitial(final String location) {
		if (!cached.remove(location) || !delegate.shouldDisplayInterstitial(location)) {
			return;
		}
		FullScreenAdActivity.start(host, CBImpressionActivity.class, Color.rgb(20, 120, 90), "Chartboost " + location,
				new FullScreenAdActivity.Ad() {
					private FullScreenAdActivity screen;

					@Override
					public void onShown(FullScreenAdActivity shown) {
						screen = shown;
						delegate.didDisplayInterstitial(location);
					}

					@Override
					public void onClicked() {
						delegate.didClickInterstitial(location);
						screen.finish();
					}

					@Override
					public void onClosed() {
						delegate.didCloseInterstitial(location);
						delegate.didDismissInterstitial(location);
					}
				});
	}
}
