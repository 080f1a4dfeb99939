/*
 * Stand-in for the Chartboost SDK (not served); the ad network is not rebuilt here.
 */
package com.chartboost.sdk;

/** The screen in which an interstitial shows. */
public class CBImpressionActivity extends standin.FullScreenAdActivity {
}
