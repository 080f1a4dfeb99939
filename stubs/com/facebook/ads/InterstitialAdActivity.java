/*
 * Stand-in for Facebook Audience Network (not served); the ad network is not rebuilt here.
 */
package com.facebook.ads;

/** The screen in which an interstitial shows. */
public class InterstitialAdActivity extends standin.FullScreenAdActivity {
}
