/*
 * Stand-in for the AdColony 2 SDK (not served); the ad network is not rebuilt here.
 */
package com.jirbo.adcolony;

import android.graphics.Color;

import standin.FullScreenAdActivity;
import standin.StandInAds;

/**
 * A rewarded video of the configured zone, played in AdColonyOverlay when the zone is active.
 * Watched to its end, it rewards with what the stand-in's settings give for the zone; closed
 * early, it is skipped.
 */
public class AdColonyV4VCAd extends AdColonyAd {
	private AdColonyAdListener listener;
	private boolean completed;

	public AdColonyV4VCAd withListener(AdColonyAdListener adListener) {
		listener = adListener;
		return this;
	}

	public void show() {
		final String zone = AdColony.zone;
		if (!"active".equals(AdColony.statusForZone(zone))) {
			noFill = true;
			listener.onAdColonyAdAttemptFinished(this);
			return;
		}
		AdColony.spend();
		FullScreenAdActivity.start(AdColony.activity, AdColonyOverlay.class, Color.rgb(130, 40, 120), "Video " + zone,
				new FullScreenAdActivity.Ad() {
					@Override
					public void onShown(final FullScreenAdActivity screen) {
						shown = true;
						listener.onAdColonyAdStarted(AdColonyV4VCAd.this);
						StandInAds.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (!screen.isFinishing()) {
									completed = true;
									AdColony.reward(zone);
								}
							}
						}, StandInAds.VIDEO_MILLIS);
					}

					@Override
					public void onClicked() {
					}

					@Override
					public void onClosed() {
						skipped = !completed;
						listener.onAdColonyAdAttemptFinished(AdColonyV4VCAd.this);
					}
				});
	}
}
