/*
 * Interstitial ad callbacks. Only onInterstitialFailed carries data, the AdsErrorCode describing
 * the failure.
 */
package com.common.android.ads.listener;

import com.common.android.ads.AdsErrorCode;

public interface InterstitialAdsListener {

    void onInterstitialLoaded();

    void onInterstitialFailed(AdsErrorCode errorCode);

    void onInterstitialClicked();

    void onInterstitiaExpanded();

    void onInterstitiaCollapsed();
}
