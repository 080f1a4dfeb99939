/*
 * Ad kinds; each ordinal, 0 to 5, is the index AdsManager sends to Unity and accepts in its
 * methods.
 */
package com.common.android.ads;

public enum AdType {
    AdTypeBannerAds,
    AdTypeRectAds,
    AdTypeInterstitialAds,
    AdTypeCrosspromoAds,
    AdTypeRewardedAds,
    AdTypeNativeAds
}
