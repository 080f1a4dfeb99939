/*
 * Stand-in for Facebook Audience Network (not served); the ad network is not rebuilt here.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;

import standin.FullScreenAdActivity;

/** Shown in InterstitialAdActivity: displayed, clicked on a tap, dismissed when it finishes. */
public class InterstitialAd implements Ad {
	private final Context context;
	private final String placementId;
	private InterstitialAdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context, String placementId) {
		this.context = context;
		this.placementId = placementId;
	}

	public void setAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		Loader.load(context, placementId, this, listener, new Runnable() {
			@Override
			public void run() {
				loaded = true;
			}
		});
	}

	public boolean show() {
		if (!loaded) {
			return false;
		}
		loaded = false;
		// Opens a full-screen placeholder labelled with the placement id instead of a served ad;
		// the load is spent before it shows.
		FullScreenAdActivity.start(context, InterstitialAdActivity.class, Color.rgb(40, 60, 120), "Interstitial " + placementId,
				new FullScreenAdActivity.Ad() {
					@Override
					public void onShown(FullScreenAdActivity screen) {
						listener.onInterstitialDisplayed(InterstitialAd.this);
					}

					@Override
					public void onClicked() {
						listener.onAdClicked(InterstitialAd.this);
					}

					@Override
					public void onClosed() {
						listener.onInterstitialDismissed(InterstitialAd.this);
					}
				});
		return true;
	}
}
