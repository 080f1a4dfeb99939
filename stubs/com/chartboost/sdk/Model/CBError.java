/*
 * Stand-in for the Chartboost SDK (not served); the ad network is not rebuilt here.
 */
package com.chartboost.sdk.Model;

public final class CBError {
	public enum CBImpressionError { NO_AD_FOUND, INTERNET_UNAVAILABLE, INVALID_RESPONSE }
}
