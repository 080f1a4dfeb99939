/*
 * Stand-in for Facebook Audience Network (not served); the ad network is not rebuilt here.
 */
package com.facebook.ads;

public final class AdError {
	public static final AdError NETWORK_ERROR = new AdError(1000, "Network Error");
	public static final AdError NO_FILL = new AdError(1001, "No Fill");

	private final int code;
	private final String message;

	private AdError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getErrorMessage() {
		return message + " (" + code + ")";
	}
}
