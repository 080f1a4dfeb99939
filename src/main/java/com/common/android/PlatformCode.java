/*
 * Fixed integer codes for the Google Play, Amazon and Samsung stores.
 */
package com.common.android;

public class PlatformCode {
	
	public static final int GOOGLEPLAY = 32;
	public static final int AMAZON = 33;
	public static final int SAMSUNG = 34;
}
