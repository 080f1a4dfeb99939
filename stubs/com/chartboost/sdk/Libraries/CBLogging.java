/*
 * Stand-in for the Chartboost SDK (not served); the ad network is not rebuilt here.
 */
package com.chartboost.sdk.Libraries;

public final class CBLogging {
	public enum Level { ALL }
}
