/*
 * Passes interstitial ad events from the Java ads layer to native code. The constructor calls
 * nativeInit before registering itself as listener, and each AdsListener callback maps to one
 * native method, dropping the AdType. A single object is held in the inherited static instance
 * field.
 */
package com.common.android.ads.jni;

import android.content.Context;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.InterstitialAds;
import com.common.android.ads.listener.AdsListener;

public class InterstitialAdsJni extends InterstitialAds implements AdsListener {
    protected InterstitialAdsJni(Context context) {
        super(context);
        // An UnsatisfiedLinkError here escapes the constructor and leaves instance null, so a
        // later getInstance call tries to build the object again.
        nativeInit();
        super.setAdsListener(this);
    }

    public static InterstitialAds getInstance(Context context) {
        if (instance == null) {
            instance = new InterstitialAdsJni(context);
        }
        return instance;
    }

    /**
     * Delegates unchanged to the inherited setter, with no extra handling.
     */
    public void setAdsListener(AdsListener listener) {
        super.setAdsListener(listener);
    }

    @Override
    public void onAdsLoaded(AdType adType) {
        nativeOnInterstitialLoaded();
    }

    @Override
    public void onAdsFailed(AdType adType, AdsErrorCode error) {
        // The error code reaches native code as its toString text, and a null error would throw
        // here.
        nativeOnInterstitialFailed(error.toString());
    }

    @Override
    public void onAdsExpanded(AdType adType) {
        nativeOnInterstitialExpanded();
    }

    @Override
    public void onAdsCollapsed(AdType adType) {
        nativeOnInterstitialCollapsed();
    }

    @Override
    public void onAdsClicked(AdType adType) {
        nativeOnInterstitialClicked();
    }

    protected native void nativeInit();

    protected native void nativeOnInterstitialLoaded();

    protected native void nativeOnInterstitialFailed(String errorCode);

    protected native void nativeOnInterstitialExpanded();

    protected native void nativeOnInterstitialCollapsed();

    protected native void nativeOnInterstitialClicked();
}
