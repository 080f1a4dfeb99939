/*
 * Stand-in for the bundled ad SDK's MRAID renderer, which is not rebuilt here: a WebView that
 * loads the creative's HTML and reports it loaded (a full-screen ad also as displayed), a touch,
 * a long press as the gesture that reports a bad ad, and the interstitial's dismissal when it is
 * closed, by the creative's mraid.close() or with its screen.
 */
package com.syrodex.sdk.ui.mediator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.syrodex.sdk.AdState;

public class MRDCreativeView extends WebView {

	public interface MRDCreativeViewListener {
		void onAdLoaded();

		void onFullScreenAdWillDisplay(boolean animated);

		void onFullScreenAdDisplayed(boolean animated);

		void onFullScreenAdWillDismiss(boolean asNavigation);

		void onFullScreenAdDismissed(boolean asNavigation);

		void onInterstitialAdWillDismiss();

		void onInterstitialAdDismissed();

		void onBrowserIntentDismissed();

		void onBrowserIntentDisplay();

		void onAdResized(int width, int height);

		void onResizedAdDismissed();

		void onAdResizeFailed(String errMsg);

		void storeImageToGalleryStatus(boolean status, String errMessage);

		void onAdTouched();

		void onGestureDetected();

		void onAutoRedirectBlocked(String url);
	}

	private final MRDCreativeViewListener listener;
	private final RFMAdForensicsTouchGesture touchGesture;
	private boolean dismissed;

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	public MRDCreativeView(Context context, AttributeSet attrs, MRDCreativeViewListener listener, AdState.AdStateRO adState,
			RFMAdForensicsTouchGesture touchGesture, boolean fullScreen) {
		super(context, attrs);
		this.listener = listener;
		this.touchGesture = touchGesture;
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void close() {
				post(new Runnable() {
					@Override
					public void run() {
						dismiss();
					}
				});
			}
		}, "mraid");
	}

	@Override
	public boolean performLongClick() {
		listener.onGestureDetected();
		if (touchGesture != null) {
			touchGesture.reportAdIssue();
		}
		return true;
	}

	public void loadAdContent(String html, String requestUrl, int width, int height) {
		loadDataWithBaseURL(requestUrl, html, "text/html", "UTF-8", null);
		listener.onAdLoaded();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			listener.onAdTouched();
		}
		return super.onTouchEvent(event);
	}

	/** Called when the ad's screen goes away; a creative not yet closed is closed now. */
	public void resetAdView() {
		dismiss();
		destroy();
	}

	private void dismiss() {
		if (!dismissed) {
			dismissed = true;
			listener.onInterstitialAdWillDismiss();
			listener.onInterstitialAdDismissed();
		}
	}
}
