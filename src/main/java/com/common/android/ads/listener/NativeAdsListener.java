/*
 * Callbacks for native ads, where only onNativeFailed carries data, an AdsErrorCode.
 */
package com.common.android.ads.listener;

import com.common.android.ads.AdsErrorCode;

public interface NativeAdsListener {
    void onNativeLoaded();

    void onNativeFailed(AdsErrorCode error);

    void onNativeExpanded();

    void onNativeCollapsed();

    void onNativeClicked();
}
