/*
 * Stand-in for Google Mobile Ads (Play services, not served); the ad network is not rebuilt here.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;

import standin.FullScreenAdActivity;

/** Shown in AdActivity: opened when shown, left application on a tap, closed when it finishes. */
public final class InterstitialAd {
	private final Context context;
	private String adUnitId;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		Loader.load(context, adUnitId, new Loader.Result() {
			@Override
			public void loaded() {
				loaded = true;
				listener.onAdLoaded();
			}

			@Override
			public void failed(int errorCode) {
				listener.onAdFailedToLoad(errorCode);
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		FullScreenAdActivity.start(context, AdActivity.class, Color.rgb(25, 80, 160), "Interstitial " + adUnitId,
				new FullScreenAdActivity.Ad() {
					@Override
					public void onShown(FullScreenAdActivity screen) {
						listener.onAdOpened();
					}

					@Override
					public void onClicked() {
						listener.onAdLeftApplication();
					}

					@Override
					public void onClosed() {
						listener.onAdClosed();
					}
				});
	}
}
