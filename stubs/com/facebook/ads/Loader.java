/*
 * Stand-in for Facebook Audience Network (not served); the ad network is not rebuilt here.
 */
package com.facebook.ads;

import android.content.Context;

/** What every load answers, on the main thread: no fill without a placement, a network error offline. */
final class Loader {
	static void load(final Context context, final String placementId, final Ad ad, final AdListener listener, final Runnable loaded) {
		standin.StandInAds.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (placementId == null || placementId.isEmpty()) {
					listener.onError(ad, AdError.NO_FILL);
				} else if (!standin.StandInAds.online(context)) {
					listener.onError(ad, AdError.NETWORK_ERROR);
				} else {
					loaded.run();
					listener.onAdLoaded(ad);
				}
			}
		});
	}
}
