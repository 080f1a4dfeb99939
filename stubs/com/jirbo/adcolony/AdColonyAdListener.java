/*
 * Stand-in for the AdColony 2 SDK (not served); the ad network is not rebuilt here.
 */
package com.jirbo.adcolony;

public interface AdColonyAdListener {
	void onAdColonyAdAttemptFinished(AdColonyAd ad);

	void onAdColonyAdStarted(AdColonyAd ad);
}
