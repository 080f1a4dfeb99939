/*
 * Wraps one RFMAdView set up for full-screen interstitial display. The constructor creates the
 * view with hardware acceleration and full-screen mode, then installs an internal listener that
 * logs each event and forwards it to the listener set by the caller. Requests hide the view before
 * delegating, show displays a cached ad, and reset destroys the view and drops both listeners.
 */
package com.syrodex.sdk;

import android.content.Context;
import android.view.View;

import com.syrodex.util.RFMLog;

/**
 * RFMInterstitialAd is used to display interstitial ad. RFMInterstitialAd acts as a wrapper for RFMAdView. Therefore many of its members functions are defined just like in
 * RFMAdView class.
 * 
 */

public class RFMInterstitialAd {

	private final String tag = "RFMInterstitialAd";
	private RFMAdView adView;
	/**
	 * The internal listener reads this field on each event, so it can be set or replaced at any
	 * time; while it is null, events are only logged.
	 */
	private RFMInterstitialAdViewListener userListener;
	private RFMInterstitialAdViewListener internalListener;

	public RFMInterstitialAd(Context context) {
		// adView is always null at this point in the constructor, so the view is always created.
		if (adView == null) {
			adView = new RFMAdView(context);
			adView.enableHWAcceleration(true);
			adView.setFullScreenForInterstitial(true);
		}
		setUpAdViewListener();
	}

	public boolean requestRFMAd(RFMAdRequest globalParams) {
		if (adView == null) {
			return false;
		} else {
			// The view is set to GONE before delegating; both request methods return false only
			// when adView is null or the delegate returns false.
			adView.setVisibility(View.GONE);
			return adView.requestRFMAd(globalParams);
		}
	}

	public boolean requestCachedRFMAd(RFMAdRequest globalParams) {
		if (adView == null) {
			return false;
		} else {
			adView.setVisibility(View.GONE);
			return adView.requestCachedRFMAd(globalParams);
		}
	}

	public boolean show() {
		boolean isShown = false;
		if (adView != null) {
			try {
				// Any exception from showCachedAd is caught and logged at debug level, and show
				// then returns false.
				isShown = adView.showCachedAd();
			} catch (Exception e) {
				if (RFMLog.canLogDebug()) {
					RFMLog.d(tag, "adRequestStatus", "Failed to display Interstitial Ad");
				}
			}

		}
		return isShown;
	}

	public void setRFMInterstitialAdListener(RFMInterstitialAdViewListener listener) {
		userListener = listener;
	}

	void setInterstitialCompleteListener(InterstitialCompleteListener listener) {
		// Passes the listener straight to the view; package-private, so only code in this package
		// can set it.
		adView.setRFMInterstitialAdOnCompleteListener(listener);
	}

	private void setUpAdViewListener() {
		internalListener = new RFMInterstitialAdViewListener() {

			@Override
			public void onAdRequested(RFMAdView view, String requestUrl, boolean requestSuccesful) {
				if (RFMLog.canLogVerbose()) {
					RFMLog.v(tag, "FullScreen Interstitial", "RFM Ad: Requesting Url:" + requestUrl);
				}
				if (userListener != null) {
					userListener.onAdRequested(view, requestUrl, requestSuccesful);
				}
			}

			@Override
			public void onAdReceived(RFMAdView view) {
				if (RFMLog.canLogVerbose()) {
					RFMLog.v(tag, "FullScreen Interstitial", "RFM Ad: Received");
				}
				if (userListener != null) {
					userListener.onAdReceived(view);
				}
			}

			@Override
			public void onAdFailed(RFMAdView view) {
				if (RFMLog.canLogVerbose()) {
					RFMLog.v(tag, "FullScreen Interstitial", "RFM Ad: Failed");
				}
				if (userListener != null) {
					userListener.onAdFailed(view);
				}
			}

			@Override
			public void onInterstitialAdWillDismiss(RFMAdView view) {
				if (RFMLog.canLogVerbose()) {
					RFMLog.v(tag, "FullScreen Interstitial", "RFM Ad: Interstitial will dismiss");
				}
				if (userListener != null) {
					userListener.onInterstitialAdWillDismiss(view);
				}
			}

			@Override
			public void onInterstitialAdDismissed(RFMAdView view) {
				if (RFMLog.canLogVerbose()) {
					RFMLog.v(tag, "FullScreen Interstitial", "RFM Ad: Interstitial ad dismissed");
				}
				// On dismissal the view is hidden again before the caller is told, the same state
				// each request starts from.
				if (adView != null) {
					adView.setVisibility(View.GONE);
				}
				if (userListener != null) {
					userListener.onInterstitialAdDismissed(view);
				}
			}

			// State-change events are neither logged nor forwarded to the caller.
			@Override
			public void onAdStateChangeEvent(RFMAdView view, RFMAdViewListener.RFMAdViewEvent event) {

			}

			@Override
			public void onAdResized(RFMAdView view, int width, int height) {
				if (RFMLog.canLogVerbose()) {
					RFMLog.v(tag, "FullScreen Interstitial", "RFM Ad: Resized");
				}
				if (userListener != null) {
					userListener.onAdResized(view, width, height);
				}
			}

			@Override
			public void didDisplayAd(RFMAdView view) {
				if (RFMLog.canLogVerbose()) {
					RFMLog.v(tag, "FullScreen Interstitial", "RFM Ad: Into didDisplayAd");
				}
				if (userListener != null) {
					userListener.didDisplayAd(view);
				}
			}

			@Override
			public void didFailedToDisplayAd(RFMAdView view, String errorMessage) {
				if (RFMLog.canLogVerbose()) {
					RFMLog.v(tag, "FullScreen Interstitial", "RFM Ad: Failed to display Ad");
				}
				if (userListener != null) {
					userListener.didFailedToDisplayAd(view, errorMessage);
				}
			}
		};
		// Must run after adView is created, which the constructor ensures by calling it last.
		adView.setRFMAdViewListener(internalListener);
	}

	public void reset() {
		if (adView != null) {
			// Nulling userListener stops forwarding even if events still arrive; the adView
			// reference itself is kept.
			adView.rfmAdViewDestroy();
		}
		userListener = null;
		internalListener = null;
	}

	interface InterstitialCompleteListener {
		public void onCompleteWithUrlAndMessage(String url, String message);

		public void onFailWithUrlAndMessage(String url, String message);

		public void onCompleteWithUrl(String url);

		public void onFailWithUrl(String url);

	}

}
