/*
 * Callbacks for an RFMAdView: the request with its URL and outcome, the ad received or failed,
 * full-screen events, resizing, and whether the ad was displayed.
 */
package com.syrodex.sdk;

/**
 * Hears an RFMAdView's request, its ad and its display.
 */
public interface RFMAdViewListener {
	enum RFMAdViewEvent { FULL_SCREEN_AD_DISPLAYED, FULL_SCREEN_AD_DISMISSED }

	void onAdRequested(RFMAdView view, String requestUrl, boolean requestSuccesful);

	void onAdReceived(RFMAdView view);

	void onAdFailed(RFMAdView view);

	void onAdStateChangeEvent(RFMAdView view, RFMAdViewEvent event);

	void onAdResized(RFMAdView view, int width, int height);

	void didDisplayAd(RFMAdView view);

	void didFailedToDisplayAd(RFMAdView view, String errorMessage);
}
