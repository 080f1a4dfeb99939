/*
 * Banner ad callbacks with no ad type argument; only a failure carries data, an AdsErrorCode.
 */
package com.common.android.ads.listener;

import com.common.android.ads.AdsErrorCode;

public interface BannerAdsListener {
    void onBannerLoaded();

    void onBannerFailed(AdsErrorCode errorCode);

    void onBannerClicked();

    void onBannerExpanded();

    void onBannerCollapsed();
}
