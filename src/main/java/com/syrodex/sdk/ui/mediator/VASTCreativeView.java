/*
 * A view is loaded with parsed VAST info, then displayed, and can be reset. Its listener hears
 * load and display failures, the playback quartiles, pause and resume, clicks and interstitial
 * dismissal.
 */
package com.syrodex.sdk.ui.mediator;

import com.syrodex.sdk.vast.RFMVastInfo;

/**
 * A view that plays a VAST creative and reports its playback milestones.
 */
public interface VASTCreativeView {
	void loadAdContent(RFMVastInfo vastInfo);

	void displayCreative();

	void resetAdView();

	/**
	 * Each failure callback carries a message and a flag that marks whether the backend caused the
	 * failure.
	 */
	interface VASTCreativeViewListener {
		void onAdLoaded();

		void onAdLoadFailed(String errMsg, boolean backendFailure);

		void onAdFailedToDisplay(String errMsg, boolean backendFailure);

		void onCreativeViewEvent();

		void onImpressionEvent();

		void onStartEvent();

		void onFirstQuartileEvent();

		void onMidpointEvent();

		void onThirdQuartileEvent();

		void onCompleteEvent(boolean playComplete);

		void onPauseEvent();

		void onResumeEvent();

		void onExpandEvent();

		void onCollapseEvent();

		void onVideoClickEvent();

		void onInterstitialAdWillDismiss();

		void onInterstitialAdDismissed();
	}
}
