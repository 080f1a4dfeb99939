/*
 * Cross-promotion ad callbacks. Only the failure callback carries data, an AdsErrorCode describing
 * what went wrong.
 */
package com.common.android.ads.listener;

import com.common.android.ads.AdsErrorCode;

public interface CrosspromoAdsListener {


    void onCrosspromoLoaded();

    void onCrosspromoFailed(AdsErrorCode errorCode);

    void onCrosspromoExpanded();

    void onCrosspromoCollapsed();

    void onCrosspromoClicked();
}
