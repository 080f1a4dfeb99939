/*
 * Turns app-local mediator broadcasts into calls on an RFMMediatorListener. The constructor stores
 * the listener and hands the id to BaseBroadcastReceiver; registering through the base class uses
 * the shared filter from getIntentFilter. onReceive ignores intents for other ids, reads all the
 * extras its callbacks use with defaults, then dispatches on the action string to exactly one
 * listener method.
 */
package com.syrodex.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.syrodex.sdk.ui.mediator.RFMBaseMediator;

public class RFMBroadcastReceiver extends BaseBroadcastReceiver {

	/**
	 * Action strings must match exactly between the filter and the dispatch in onReceive; an
	 * action added to only one of them is either never delivered or delivered and ignored.
	 */
	public static final String ON_MEDIATOR_DID_FAIL_TO_LOAD_AD = "on_mediator_did_fail_to_load_ad";
	public static final String ON_MEDIATOR_DID_FINISH_LOADING_AD = "on_mediator_did_finish_loading_ad";
	public static final String ON_MEDIATOR_DID_DISPLAYED_AD = "on_mediator_did_displayed_ad";
	public static final String ON_MEDIATOR_DID_FAILED_TO_DISPLAY_AD = "on_mediator_did_failed_to_display_ad";
	public static final String ON_MEDIATOR_DID_PRESENT_FULL_SCREEN_AD = "on_mediator_did_present_full_screen_ad";
	public static final String ON_MEDIATOR_WILL_DISMISS_FULL_SCREEN_AD = "on_mediator_will_dismiss_full_screen_ad";
	public static final String ON_MEDIATOR_DID_DISMISS_FULL_SCREEN_AD = "on_mediator_did_dismiss_full_screen_ad";
	public static final String ON_MEDIATOR_DID_DISMISS_INTERSTITIAL_AD = "on_mediator_did_dismiss_interstitial_ad";
	public static final String ON_BROWSER_DISMISSED = "on_browser_dismissed";
	public static final String ON_MEDIATOR_DID_RESIZED = "on_mediator_did_resized";
	public static final String ON_MEDIATOR_RESIZED_AD_DISMISSED = "on_mediator_resized_ad_dismissed";
	public static final String ON_MEDIATOR_RESIZED_AD_FAILED = "on_mediator_resized_ad_failed";
	public static final String ON_MEDIATOR_RESPONSE_MESSAGE = "on_mediator_response_message";
	public static final String ON_ADTOUCHED = "on_ad_touched";
	public static final String ON_GESTURE_DETECTED = "on_gesture_detected";
	public static final String ON_AUTO_REDIRECT_BLOCKED = "on_auto_redirect_blocked";
	public static final String ON_VIDEO_AD_STARTED = "on_video_ad_started";
	public static final String ON_VIDEO_AD_COMPLETE = "on_video_ad_complete";

	private final RFMBaseMediator.RFMMediatorListener mediatorListener;
	/**
	 * Static, so the one filter built on first use is shared by every instance and holds the same
	 * actions whatever listener is attached.
	 */
	private static IntentFilter intentFilter;

	public RFMBroadcastReceiver(RFMBaseMediator.RFMMediatorListener listener, long broadcastIdentifier) {
		super(broadcastIdentifier);
		mediatorListener = listener;
		// Called to build the shared filter early; the return value is not used.
		getIntentFilter();
	}

	@Override
	public IntentFilter getIntentFilter() {

		if (intentFilter == null) {

			intentFilter = new IntentFilter();
			intentFilter.addAction(ON_MEDIATOR_DID_FAIL_TO_LOAD_AD);
			intentFilter.addAction(ON_MEDIATOR_DID_FINISH_LOADING_AD);
			intentFilter.addAction(ON_MEDIATOR_DID_DISPLAYED_AD);
			intentFilter.addAction(ON_MEDIATOR_DID_FAILED_TO_DISPLAY_AD);
			// Some actions appear only as string literals, with no public constant: will-present
			// full-screen, will-dismiss interstitial and browser-display.
			intentFilter.addAction("on_mediator_will_present_full_screen_ad");
			intentFilter.addAction(ON_MEDIATOR_DID_PRESENT_FULL_SCREEN_AD);
			intentFilter.addAction(ON_MEDIATOR_WILL_DISMISS_FULL_SCREEN_AD);
			intentFilter.addAction(ON_MEDIATOR_DID_DISMISS_FULL_SCREEN_AD);
			intentFilter.addAction("on_mediator_will_dismiss_interstitial_ad");
			intentFilter.addAction(ON_MEDIATOR_DID_DISMISS_INTERSTITIAL_AD);
			intentFilter.addAction(ON_BROWSER_DISMISSED);
			intentFilter.addAction("on_browser_display");
			intentFilter.addAction(ON_MEDIATOR_DID_RESIZED);
			intentFilter.addAction(ON_MEDIATOR_RESIZED_AD_DISMISSED);
			intentFilter.addAction(ON_MEDIATOR_RESIZED_AD_FAILED);
			intentFilter.addAction(ON_MEDIATOR_RESPONSE_MESSAGE);
			intentFilter.addAction(ON_ADTOUCHED);
			intentFilter.addAction(ON_GESTURE_DETECTED);
			intentFilter.addAction(ON_AUTO_REDIRECT_BLOCKED);
			intentFilter.addAction(ON_VIDEO_AD_STARTED);
			intentFilter.addAction(ON_VIDEO_AD_COMPLETE);
		}
		return intentFilter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null listener or a foreign broadcast id drops the intent silently.
		if (mediatorListener != null && isOwnBroadcast(intent)) {
			String action = intent.getAction();
			// error_message is the text for failures and, for the response-message action, the
			// message body itself.
			String errorMsg = intent.getStringExtra("error_message");
			// reset_ad defaults to true, so a failure broadcast without that extra is treated as
			// fatal.
			boolean isFatal = intent.getBooleanExtra("reset_ad", true);
			String mediationType = intent.getStringExtra("mediator_type");
			// The modal flag is read from the extra key "is_model" and defaults to false.
			boolean isModal = intent.getBooleanExtra("is_model", false);
			// Size defaults to 320 by 480 when a broadcast carries no width or height; only
			// OnMediatorDidResized uses them.
			int width = intent.getIntExtra("width", 320);
			int height = intent.getIntExtra("height", 480);
			String blockedUrl = intent.getStringExtra("blocked_url");

			// Each branch forwards only the extras its callback needs; an action not listed falls
			// through with no call.
			if (ON_MEDIATOR_DID_FAIL_TO_LOAD_AD.equals(action)) {
				mediatorListener.OnMediatorDidFailToLoadAd(errorMsg, isFatal);
			} else if (ON_MEDIATOR_DID_FINISH_LOADING_AD.equals(action)) {
				// mediationType comes from the mediator_type extra and is null if the sender
				// omitted it.
				mediatorListener.OnMediatorDidFinishLoadingAd(mediationType);
			} else if (ON_MEDIATOR_DID_DISPLAYED_AD.equals(action)) {
				mediatorListener.OnMediatorDidDisplayedAd(mediationType);
			} else if (ON_MEDIATOR_DID_FAILED_TO_DISPLAY_AD.equals(action)) {
				mediatorListener.OnMediatorDidFailedToDisplayAd(errorMsg, isFatal);
			} else if ("on_mediator_will_present_full_screen_ad".equals(action)) {
				mediatorListener.OnMediatorWillPresentFullScreenAd(isModal);
			} else if (ON_MEDIATOR_DID_PRESENT_FULL_SCREEN_AD.equals(action)) {
				mediatorListener.OnMediatorDidPresentFullScreenAd(isModal);
			} else if (ON_MEDIATOR_WILL_DISMISS_FULL_SCREEN_AD.equals(action)) {
				mediatorListener.OnMediatorWillDismissFullScreenAd(isModal);
			} else if (ON_MEDIATOR_DID_DISMISS_FULL_SCREEN_AD.equals(action)) {
				mediatorListener.OnMediatorDidDismissFullScreenAd(isModal);
			} else if ("on_mediator_will_dismiss_interstitial_ad".equals(action)) {
				mediatorListener.OnMediatorWillDismissInterstitialAd();
			} else if (ON_MEDIATOR_DID_DISMISS_INTERSTITIAL_AD.equals(action)) {
				mediatorListener.OnMediatorDidDismissInterstitialAd();
			} else if (ON_BROWSER_DISMISSED.equals(action)) {
				mediatorListener.OnBrowserDismissed();
			} else if ("on_browser_display".equals(action)) {
				mediatorListener.OnBrowserDisplay();
			} else if (ON_MEDIATOR_DID_RESIZED.equals(action)) {
				// E.g. a resize intent with width 300 and no height reaches the listener as (300,
				// 480).
				mediatorListener.OnMediatorDidResized(width, height);
			} else if (ON_MEDIATOR_RESIZED_AD_DISMISSED.equals(action)) {
				mediatorListener.OnMediatorResizedAdDismissed();
			} else if (ON_MEDIATOR_RESIZED_AD_FAILED.equals(action)) {
				mediatorListener.OnMediatorResizedAdFailed(errorMsg);
			} else if (ON_MEDIATOR_RESPONSE_MESSAGE.equals(action)) {
				mediatorListener.OnMediatorResponseMessage(errorMsg);
			} else if (ON_ADTOUCHED.equals(action)) {
				mediatorListener.onAdTouched();
			} else if (ON_GESTURE_DETECTED.equals(action)) {
				mediatorListener.onGestureDetected();
			} else if (ON_AUTO_REDIRECT_BLOCKED.equals(action)) {
				// blockedUrl is null when the blocked_url extra is absent and is passed on as is.
				mediatorListener.onAutoRedirectBlocked(blockedUrl);
			} else if (ON_VIDEO_AD_STARTED.equals(action)) {
				mediatorListener.onVideoAdStarted();
			} else if (ON_VIDEO_AD_COMPLETE.equals(action)) {
				mediatorListener.onVideoAdComplete();
			}
		}
	}
}
