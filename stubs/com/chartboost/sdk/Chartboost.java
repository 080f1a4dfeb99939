/*
 * Stand-in for the Chartboost SDK (not served); ad networks are not rebuilt here.
 */
package com.chartboost.sdk;

public class Chartboost {
	public static String getSDKVersion() {
		return "stand-in";
	}
}
