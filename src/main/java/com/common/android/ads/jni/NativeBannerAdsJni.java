/*
 * Relays NativeBannerAds events to native methods. After nativeInit, the constructor registers the
 * object as its own listener, so every AdsListener callback lands in the matching
 * nativeOnNativeAds method. The AdType is not passed on.
 */
package com.common.android.ads.jni;

import android.content.Context;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.NativeBannerAds;
import com.common.android.ads.listener.AdsListener;

public class NativeBannerAdsJni extends NativeBannerAds implements AdsListener {
    protected NativeBannerAdsJni(Context context) {
        super(context);
        // If the library is not linked, this throws and no instance is stored.
        nativeInit();
        super.setAdsListener(this);
    }

    public static NativeBannerAds getInstance(Context context) {
        // One object serves all callers, and the context matters only on the first call.
        if (instance == null) {
            instance = new NativeBannerAdsJni(context);
        }
        return instance;
    }

    @Override
    public void onAdsLoaded(AdType adType) {
        nativeOnNativeAdsLoaded();
    }

    @Override
    public void onAdsFailed(AdType adType, AdsErrorCode error) {
        // Native code receives only the toString form of the error.
        nativeOnNativeAdsFailed(error.toString());
    }

    @Override
    public void onAdsExpanded(AdType adType) {
        nativeOnNativeAdsExpanded();
    }

    @Override
    public void onAdsCollapsed(AdType adType) {
        nativeOnNativeAdsCollapsed();
    }

    @Override
    public void onAdsClicked(AdType adType) {
        nativeOnNativeAdsClicked();
    }

    public native void nativeInit();

    public native void nativeOnNativeAdsLoaded();

    public native void nativeOnNativeAdsFailed(String errorCode);

    public native void nativeOnNativeAdsExpanded();

    public native void nativeOnNativeAdsCollapsed();

    public native void nativeOnNativeAdsClicked();

}
