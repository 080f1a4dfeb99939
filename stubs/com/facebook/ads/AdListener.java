/*
 * Stand-in for Facebook Audience Network (not served); the ad network is not rebuilt here.
 */
package com.facebook.ads;

public interface AdListener {
	void onError(Ad ad, AdError error);

	void onAdLoaded(Ad ad);

	void onAdClicked(Ad ad);
}
