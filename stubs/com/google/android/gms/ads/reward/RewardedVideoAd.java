/*
 * Stand-in for Google Mobile Ads (Play services, not served); the ad network is not rebuilt here.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.Loader;

import standin.FullScreenAdActivity;
import standin.StandInAds;

/**
 * A rewarded video shown in AdActivity. Watched to its end, it rewards with what the stand-in's
 * settings give for its ad unit; closed early, it gives nothing.
 */
public final class RewardedVideoAd {
	private final Context context;
	private RewardedVideoAdListener listener;
	private String adUnitId;
	private boolean loaded;

	public RewardedVideoAd(Context context) {
		this.context = context;
	}

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
		this.listener = listener;
	}

	public void loadAd(String adUnitId, AdRequest request) {
		this.adUnitId = adUnitId;
		Loader.load(context, adUnitId, new Loader.Result() {
			@Override
			public void loaded() {
				loaded = true;
				listener.onRewardedVideoAdLoaded();
			}

			@Override
			public void failed(int errorCode) {
				listener.onRewardedVideoAdFailedToLoad(errorCode);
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
		final String unit = adUnitId;
		FullScreenAdActivity.start(context, AdActivity.class, Color.rgb(25, 80, 160), "Rewarded video " + unit,
				new FullScreenAdActivity.Ad() {
					@Override
					public void onShown(final FullScreenAdActivity screen) {
						listener.onRewardedVideoAdOpened();
						listener.onRewardedVideoStarted();
						StandInAds.postDelayed(new Runnable() {
							@Override
							public void run() {
								String[] reward = StandInAds.reward(unit);
								if (!screen.isFinishing() && reward != null) {
									listener.onRewarded(new RewardItem(reward[0], Integer.parseInt(reward[1].trim())));
								}
							}
						}, StandInAds.VIDEO_MILLIS);
					}

					@Override
					public void onClicked() {
						listener.onRewardedVideoAdLeftApplication();
					}

					@Override
					public void onClosed() {
						listener.onRewardedVideoAdClosed();
					}
				});
	}

	public void destroy() {
		loaded = false;
	}
}
