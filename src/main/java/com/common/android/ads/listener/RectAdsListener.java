/*
 * Rectangle ad callbacks, which RectAdsJni forwards to the same native methods as its AdsListener
 * callbacks.
 */
package com.common.android.ads.listener;

import com.common.android.ads.AdsErrorCode;

public interface RectAdsListener {
    void onRectLoaded();

    void onRectFailed(AdsErrorCode error);

    void onRectClicked();

    void onRectExpanded();

    void onRectCollapsed();
}
