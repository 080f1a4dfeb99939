/*
 * Rewarded ad callbacks. onRewarded reports the currency, the amount and an isShowed flag, and a
 * failure carries an AdsErrorCode.
 */
package com.common.android.ads.listener;

import com.common.android.ads.AdsErrorCode;

public interface RewardedAdsListener {
    void onRewarded(String currency, int amount, boolean isShowed);

    void onRewardedLoaded();

    void onRewardedFailed(AdsErrorCode errorCode);

    void onRewardedClicked();

    void onRewardedExpanded();

    void onRewardedCollapsed();
}
