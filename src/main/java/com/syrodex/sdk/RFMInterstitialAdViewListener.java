package com.syrodex.sdk;

/**
 * An RFMAdViewListener that also hears when a full-screen ad goes away.
 */
public interface RFMInterstitialAdViewListener extends RFMAdViewListener {
	void onInterstitialAdWillDismiss(RFMAdView view);

	void onInterstitialAdDismissed(RFMAdView view);
}
