/*
 * Callbacks for ad lifecycle events. Each carries the AdType it concerns, so one listener can
 * serve several ad kinds.
 */
package com.common.android.ads.listener;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;

public interface AdsListener {
    void onAdsLoaded(AdType adtype);

    void onAdsFailed(AdType adtype, AdsErrorCode errorCode);

    void onAdsExpanded(AdType adType);

    void onAdsCollapsed(AdType adtype);

    void onAdsClicked(AdType adtype);
}
