/*
 * Stand-in for Google Mobile Ads (Play services, not served); the ad network is not rebuilt here.
 */
package com.google.android.gms.ads;

/** The screen in which interstitial and rewarded ads show. */
public class AdActivity extends standin.FullScreenAdActivity {
}
