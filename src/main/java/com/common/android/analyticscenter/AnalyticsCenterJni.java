/*
 * Starts the analytics session for the SDKs picked by a bit mask and makes itself the shared
 * AnalyticsCenter instance. startSession reads the debug flag and the platform code, so
 * setDebugMode and setPlateform must be called before it.
 */
package com.common.android.analyticscenter;

import android.content.Context;

import com.common.android.ads.tools.AdsTools;
import com.common.android.analytics.Analytics;
import com.common.android.analyticscenter.utils.AndriodUUIDHelper;
import com.common.android.analyticscenter.utils.AndroidUUIDListener;
import com.common.android.analyticscenter.utils.DebugUtil;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;

/**
 * The entry the game's start uses; once its session starts it is the AnalyticsCenter instance.
 */
public class AnalyticsCenterJni extends AnalyticsCenter {

	private static final String VERSION = "1.0";

	private static AnalyticsCenterJni jniInstance;

	public static AnalyticsCenterJni getInstace() {
		// Makes the single object lazily; the base class's instance stays null until startSession
		// sets it.
		if (jniInstance == null) {
			jniInstance = new AnalyticsCenterJni();
		}
		return jniInstance;
	}

	public void setDebugMode(boolean debug) {
		isDebug = debug;
	}

	/**
	 * The store code, such as 32 for Google Play or 33 for Amazon.
	 */
	public void setPlateform(int platformCode) {
		this.platformCode = platformCode;
	}

	public void startSession(Context context, int mask) {
		mContext = context;
		// Clearing first lets a later session replace the SDK set: mask 5 keeps Flurry and GA, and
		// mask 2 keeps only the own analytics.
		sdks.clear();
		for (int sdk : new int[] { SDK_FLURRY, SDK_NATIVE, SDK_GA }) {
			if ((mask & sdk) != 0) {
				sdks.add(sdk);
			}
		}
		instance = this;
		DebugUtil.checkSdkInitInfo(context, sdks, isDebug);

		// The own analytics is set up even in debug mode, because this comes before the debug
		// return below.
		if (sdks.contains(SDK_NATIVE)) {
			final Analytics analytics = Analytics.getInstance(context);
			analytics.setDebug(isDebug);
			analytics.setup(platformCode, VERSION);
			// Events wait in Analytics until the advertising id lookup ends, found or not.
			AndriodUUIDHelper.setListener(new AndroidUUIDListener() {
				@Override
				public void onGetGAIDFinish(String uuid) {
					analytics.resetUniqueIds(uuid);
					analytics.sendData();
				}
			});
			AndriodUUIDHelper.initGPAdverstingId(context);
		}
		if (isDebug) {
			return;
		}
		if (sdks.contains(SDK_FLURRY)) {
			// The Flurry key and the GA tracker id come from the manifest meta-data entries named
			// in these calls.
			FlurryAgent.init(context, AdsTools.getMetaData(context, "Analytics Platform1"));
			FlurryAgent.onStartSession(context);
		}
		if (sdks.contains(SDK_GA)) {
			tracker = GoogleAnalytics.getInstance(context).newTracker(AdsTools.getMetaData(context, "Analytics Platform2"));
		}
	}
}
