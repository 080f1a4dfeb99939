/*
 * Bridges banner ad events from the Java ads layer to native code. The constructor runs nativeInit
 * and then registers the object as its own listener, so each AdsListener callback calls the
 * matching native method. The AdType argument is dropped because the class itself fixes the ad
 * kind. getInstance keeps one object in the inherited static instance field.
 */
package com.common.android.ads.jni;

import android.content.Context;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.BannerAds;
import com.common.android.ads.listener.AdsListener;

public class BannerAdsJni extends BannerAds implements AdsListener {
    protected BannerAdsJni(Context context) {
        super(context);

        try {
            // Only this class tolerates a missing native library; if nativeInit cannot link, the
            // instance is still built but does not become its own listener.
            nativeInit();
        } catch (UnsatisfiedLinkError e) {
            // native library not available; continue without native callbacks
            return;
        }

        // Registering only after nativeInit returns means no event reaches native code before its
        // setup has run.
        super.setAdsListener(this);
    }

    public static BannerAds getInstance(Context context) {
        // Later calls return the existing object, whatever context they pass.
        if (instance == null) {
            instance = new BannerAdsJni(context);
        }
        return instance;
    }

    public void setAdsListener(AdsListener listener) {
        super.setAdsListener(listener);
    }

    @Override
    public void onAdsLoaded(AdType adType) {
        nativeOnBannerLoaded();
    }

    @Override
    public void onAdsFailed(AdType adType, AdsErrorCode error) {
        // error must not be null, since native code receives its toString result.
        nativeOnBannerFailed(error.toString());
    }

    @Override
    public void onAdsExpanded(AdType adType) {
        nativeOnBannerExpanded();
    }

    @Override
    public void onAdsCollapsed(AdType adType) {
        nativeOnBannerCollapsed();
    }

    @Override
    public void onAdsClicked(AdType adType) {
        nativeOnBannerClicked();
    }

    public native void nativeInit();

    public native void nativeOnBannerLoaded();

    public native void nativeOnBannerFailed(String errorCode);

    public native void nativeOnBannerExpanded();

    public native void nativeOnBannerCollapsed();

    public native void nativeOnBannerClicked();
}
