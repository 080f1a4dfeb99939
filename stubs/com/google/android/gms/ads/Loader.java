/*
 * Stand-in for Google Mobile Ads (Play services, not served); the ad network is not rebuilt here.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** What every ad format's load answers: invalid request without a unit, network error offline. */
public final class Loader {
	public interface Result {
		void loaded();

		void failed(int errorCode);
	}

	public static void load(final Context context, final String adUnitId, final Result result) {
		standin.StandInAds.post(new Runnable() {
			@Override
			public void run() {
				if (adUnitId == null || adUnitId.isEmpty()) {
					result.failed(AdRequest.ERROR_CODE_INVALID_REQUEST);
				} else if (!standin.StandInAds.online(context)) {
					result.failed(AdRequest.ERROR_CODE_NETWORK_ERROR);
				} else {
					result.loaded();
				}
			}
		});
	}
}
