/*
 * Wraps the Chartboost SDK as a single shared cross-promotion interstitial built on
 * BaseInterstitial. The constructor sets up a main-looper reload handler, starts Chartboost with
 * an app ID and signature read from manifest metadata, and registers for application activity
 * lifecycle callbacks. Those callbacks pass start, resume, pause, stop and destroy of the host
 * activity on to Chartboost. preload caches the "Leaderboard" location on the UI thread, and the
 * delegate then updates isLoaded and the showing flags, notifies adsListener, and schedules a
 * retry through the reload handler when loading fails. The Context given to the first getInstance
 * call must be an Activity, because initInterstitial casts it.
 */
package com.common.android.ads.platform.chartboost;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.chartboost.sdk.CBImpressionActivity;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.platform.BaseInterstitial;
import com.common.android.ads.tools.AdsTools;
import com.google.android.gms.ads.AdActivity;

/**
 * Also acts as the application's lifecycle observer, so it sees every activity's lifecycle but
 * only acts on the host activity.
 */
public class MkCrosspomoChartboost extends BaseInterstitial implements
		Application.ActivityLifecycleCallbacks {

	/**
	 * Created by the first getInstance call; a Context passed to later calls is ignored.
	 */
	private static MkCrosspomoChartboost instance;
	private boolean isInitLaunch;
	private boolean isDismissIntersiticalCallbacked = false;
	private static String TAG = "MkCrosspomoChartboost";
	/**
	 * Set when the ad is displayed and cleared 300 ms after dismissal, together with isAdsShowing.
	 */
	private boolean isCrossporoAdsShowing = false;
	// broadcast filer
	public static final String ACTION_FILTER = "com.ssc.broadcast.life_cricle";
	// life cricle
	public static final String LIFE_START = "onStart";
	public static final String LIFE_STOP = "onStop";
	public static final String LIFE_RESUME = "onResume";
	public static final String LIFE_PAUSE = "onPause";
	public static final String LIFE_DESTROY = "onDestroy";

	/**
	 * Chartboost calls these methods for the "Leaderboard" location; they keep isLoaded and
	 * isAdsShowing in step with the SDK and report each event to adsListener as
	 * AdTypeCrosspromoAds.
	 */
	private ChartboostDelegate delegate = new ChartboostDelegate() {

		@Override
		public boolean shouldDisplayInterstitial(String location) {
			// Returning true lets every cached interstitial appear once showInterstitial is
			// called.
			return true;
		}

		@Override
		public void didCacheInterstitial(String location) {
			if (isDebug) {
				Log.i(TAG, "JavaLog onCrosspromoAdsLoaded.");
			}
			isLoaded = true;
			if (adsListener != null) {
				adsListener.onAdsLoaded(AdType.AdTypeCrosspromoAds);
			}
			adsActionAnalystics("ads", "load", "crosspromotion");
			// A cached ad needs no retry, so any reload that an earlier failure scheduled is
			// cancelled.
			cancelReloadTimer();
		}

		@Override
		public void didFailToLoadInterstitial(String location,
				CBError.CBImpressionError error) {
			if (isDebug) {
				Log.i(TAG, "JavaLog onCrosspromoAdsFailed errorCode: "
						+ error.toString() + ",and will try again 10s later");
			}
			isLoaded = false;
			if (adsListener != null) {
				// compareTo returning 0 on an enum means the same constant: NO_AD_FOUND maps to
				// NO_FILL, INTERNET_UNAVAILABLE to NETWORK_TIMEOUT, INVALID_RESPONSE to
				// SERVER_ERROR, and any other error to UNSPECIFIED.
				if (error.compareTo(CBError.CBImpressionError.NO_AD_FOUND) == 0)
					adsListener.onAdsFailed(AdType.AdTypeCrosspromoAds,
							AdsErrorCode.NO_FILL);
				else if (error.compareTo(CBError.CBImpressionError.INTERNET_UNAVAILABLE) == 0)
					adsListener.onAdsFailed(AdType.AdTypeCrosspromoAds,
							AdsErrorCode.NETWORK_TIMEOUT);
				else if (error.compareTo(CBError.CBImpressionError.INVALID_RESPONSE) == 0)
					adsListener.onAdsFailed(AdType.AdTypeCrosspromoAds,
							AdsErrorCode.SERVER_ERROR);
				else
					adsListener.onAdsFailed(AdType.AdTypeCrosspromoAds,
							AdsErrorCode.UNSPECIFIED);
			}

			// message 3 triggers a preload in the reload handler
			resetReloadTimer(mReloadInterval, 3);
		}

		@Override
		public void didDismissInterstitial(String location) {
			if (isDebug) {
				Log.i(TAG, "JavaLog onCrosspromoAdsDismissed.");
			}
			isLoaded = false;
			isDismissIntersiticalCallbacked = true;
			Log.i(TAG,
					"Cross dissmiss thread name = ."
							+ Thread.currentThread().getName());
			// new Handler() binds to the looper of the calling thread. Until the 300 ms delay
			// ends, isAdsShowing stays true, so show() returns true without displaying anything.
			// After the delay, collapse is reported and the next ad is cached.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					isAdsShowing = false;
					isCrossporoAdsShowing = false;
					if (adsListener != null) {
						adsListener
								.onAdsCollapsed(AdType.AdTypeCrosspromoAds);
					}
					preload();
				}
			}, 300);
			// The collapse analytics event is sent right away, before the delayed listener call.
			adsActionAnalystics("ads", "collapse", "crosspromotion");
		}

		@Override
		public void didCloseInterstitial(String location) {
			// Only logged here; the flags are reset in didDismissInterstitial.
			if (isDebug) {
				Log.i(TAG, "JavaLog CrosspromoAdsClose.");
			}
		}

		@Override
		public void didClickInterstitial(String location) {
			if (isDebug) {
				Log.i(TAG, "JavaLog onCrosspromoAdsClicked.");
			}
			if (adsListener != null) {
				adsListener.onAdsClicked(AdType.AdTypeCrosspromoAds);
			}
		}

		@Override
		public void didDisplayInterstitial(String location) {
			if (isDebug) {
				Log.i(TAG, "JavaLog onCrosspromoAdsShown.location = "
						+ location);
			}
			// While this is true, show() returns early instead of requesting a second display.
			isAdsShowing = true;
			isCrossporoAdsShowing = true;
			if (adsListener != null) {
				adsListener.onAdsExpanded(AdType.AdTypeCrosspromoAds);
			}
			adsActionAnalystics("ads", "impression", "crosspromotion");
		}
	};

	private MkCrosspomoChartboost(Context _context) {
		super(_context);

		// The reload handler is created before the SDK starts, so it already exists when the first
		// load callback arrives.
		initReloadHandler();
		initInterstitial();

		// Lifecycle forwarding is registered only when the context is an Activity, since the
		// Application is reached through it.
		if (_context != null && _context instanceof Activity)
			((Activity) _context).getApplication()
					.registerActivityLifecycleCallbacks(this);

	}

	/**
	 * Lazy creation without synchronization, so it is meant to be called from one thread.
	 */
	public static MkCrosspomoChartboost getInstance(Context _context) {
		if (instance == null) {
			instance = new MkCrosspomoChartboost(_context);
		}
		return instance;
	}

	@Override
	public void initInterstitial() {
		String appid = AdsTools.getMetaData(context, "Crosspromotion AppID");
		String sig = AdsTools.getMetaData(context,
				"Crosspromotion Signature");
		// The combined ID string is only stored through setAdId; the SDK receives appid and sig
		// separately.
		String idInfo = "Crosspromotion AppID:" + appid
				+ " Crosspromotion Signature:" + sig;
		setAdId(idInfo);
		Chartboost.startWithAppId((Activity) context, appid, sig);
		// Paired with the lifecycle callbacks below, which pass the host activity's events to
		// Chartboost themselves.
		Chartboost.setActivityCallbacks(false);
		Chartboost.setDelegate(delegate);
		Chartboost.setLoggingLevel(CBLogging.Level.ALL);
		// onCreate is forwarded here once at start-up; the lifecycle callbacks send start and the
		// later events.
		Chartboost.onCreate((Activity) context);
	}

	@Override
	public void preload() {
		if (isDebug) {
			Log.i(TAG, "JavaLog preload Crosspromo ads.");
		}
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				Chartboost.cacheInterstitial("Leaderboard");
			}
		});
		adsActionAnalystics("ads", "request", "crosspromotion");
	}

	@Override
	public boolean isPreloaded() {
		return isLoaded;
	}

	@Override
	public boolean show() {
		if (isDebug) {
			Log.i(TAG, "JavaLog show Crosspromo ads.isAdsShowing = "
					+ isAdsShowing);
		}
		if (isAdsShowing)
			return true;

		boolean _isAdsShowing = false;
		if (isLoaded && context != null) {
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					// Checked on the UI thread at the moment of display; if nothing is cached,
					// nothing is shown.
					if (Chartboost.hasInterstitial("Leaderboard")) {
						Chartboost.showInterstitial("Leaderboard");
					}
				}
			});
			_isAdsShowing = true;
		}

		return _isAdsShowing;
	}

	@Override
	public void setAutoShow(boolean isAuto) {
		isAutoShow = isAuto;
	}

	@Override
	public boolean isAutoShow() {
		return isAutoShow;
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onActivityCreated(Activity activity,
			Bundle savedInstanceState) {
		if (isDebug) {
			Log.i(TAG, "JavaLog CB Activity onCreate." + activity);
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
		if (isDebug) {
			Log.i(TAG, "JavaLog CB Activity onStart." + activity);
		}
		// The identity check keeps Chartboost's own impression activity and any other activities
		// from being forwarded.
		if (isHostActivity(activity)) {
			Chartboost.onStart(activity);
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		if (isDebug) {
			Log.i(TAG, "JavaLog CB Activity onResume." + activity);
		}
		if (isHostActivity(activity)) {
			Chartboost.onResume(activity);
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		if (isDebug) {
			Log.i(TAG, "JavaLog CB Activity onPause." + activity);
		}
		if (isHostActivity(activity)) {
			Chartboost.onPause(activity);
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		if (isDebug) {
			Log.i(TAG, "JavaLog CB Activity onStop." + activity);
		}
		if (isHostActivity(activity)) {
			Chartboost.onStop(activity);
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		if (isDebug) {
			Log.i(TAG, "JavaLog CB Activity onDestroy." + activity);
		}
		if (isHostActivity(activity)) {
			Chartboost.onDestroy(activity);
		}
		// Runs for every destroyed activity, not only the host.
		onDestroy();
	}

	private boolean isCBorAdxAdActivity(Activity activity) {
		return ((activity instanceof CBImpressionActivity) || (activity instanceof AdActivity));
	}

	private boolean isHostActivity(Activity activity) {
		// Reference comparison, so only the exact activity stored in context matches.
		if (context == null || !(context instanceof Activity))
			return false;
		return context == activity;
	}

	/**
	 * A null argument is ignored. The SDK is not restarted here; this only changes which
	 * activity's lifecycle is forwarded and which activity runs UI work.
	 */
	public void setHostActivity(Activity hostActi) {
		if (hostActi != null) {
			context = hostActi;
		}
	}

	/**
	 * Built once on the main looper. It handles only MSG_RELOAD_CORSSPOMO by calling preload and
	 * drops other message codes.
	 */
	private void initReloadHandler() {
		if (mReloadHandler == null) {
			mReloadHandler = new Handler(Looper.getMainLooper()) {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what == AdsMsg.MSG_RELOAD_CORSSPOMO) {
						preload();
					}
				}
			};
		}
	}
}
