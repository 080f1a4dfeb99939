/*
 * Stand-in for Google Mobile Ads (Play services, not served); the ad network is not rebuilt here.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
