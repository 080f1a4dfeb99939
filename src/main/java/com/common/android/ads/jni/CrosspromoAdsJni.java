/*
 * Forwards cross-promotion ad events to native code, following the same pattern as the other Jni
 * classes. nativeInit runs first, then the object registers itself as listener, and each callback
 * calls one native method without the ad type.
 */
package com.common.android.ads.jni;

import android.content.Context;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.CrosspromoAds;
import com.common.android.ads.listener.AdsListener;

public class CrosspromoAdsJni extends CrosspromoAds implements AdsListener {
    protected CrosspromoAdsJni(Context context) {
        super(context);
        // Unlike BannerAdsJni, this class does not catch a failure to link nativeInit, so the
        // error leaves the constructor and getInstance stores nothing.
        nativeInit();
        super.setAdsListener(this);
    }

    public static CrosspromoAds getInstance(Context context) {
        // Later calls return the stored object and ignore their context argument.
        if (instance == null) {
            instance = new CrosspromoAdsJni(context);
        }
        return instance;
    }

    @Override
    public void onAdsLoaded(AdType adType) {
        nativeOnCrosspromoLoaded();
    }

    @Override
    public void onAdsFailed(AdType adType, AdsErrorCode error) {
        nativeOnCrosspromoFailed(error.toString());
    }

    @Override
    public void onAdsExpanded(AdType adType) {
        nativeOnCrosspromoExpanded();
    }

    @Override
    public void onAdsCollapsed(AdType adType) {
        nativeOnCrosspromoCollapsed();
    }

    @Override
    public void onAdsClicked(AdType adType) {
        nativeOnCrosspromoClicked();
    }

    protected native void nativeInit();

    protected native void nativeOnCrosspromoLoaded();

    protected native void nativeOnCrosspromoFailed(String errorCode);

    protected native void nativeOnCrosspromoExpanded();

    protected native void nativeOnCrosspromoCollapsed();

    protected native void nativeOnCrosspromoClicked();
}
