/*
 * Relays rewarded ad events, including reward grants, to native methods. The constructor calls
 * nativeInit before registering itself as an AdsListenerWithRewarded, and each callback calls one
 * native method. The AdType argument is dropped. One object is kept in the inherited static
 * _instance field.
 */
package com.common.android.ads.jni;

import android.content.Context;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.RewardedAds;
import com.common.android.ads.listener.AdsListenerWithRewarded;

public class RewardedAdsJni extends RewardedAds implements AdsListenerWithRewarded {
    protected RewardedAdsJni(Context context) {
        super(context);
        // An UnsatisfiedLinkError from here escapes the constructor, so _instance stays null.
        nativeInit();
        super.setAdsListener(this);
    }

    public static RewardedAds getInstance(Context context) {
        if (_instance == null) {
            _instance = new RewardedAdsJni(context);
        }

        return _instance;
    }

    @Override
    public void onRewarded(String currency, int amount, boolean isShowed) {
        // Currency, amount and the isShowed flag pass to native code unchanged, with no check on
        // their values.
        nativeOnRewarded(currency, amount, isShowed);
    }

    @Override
    public void onAdsLoaded(AdType adType) {
        nativeOnRewardedLoaded();
    }

    @Override
    public void onAdsFailed(AdType adType, AdsErrorCode error) {
        // Native code gets the error's toString text, and a null error throws.
        nativeOnRewardedFailed(error.toString());
    }

    @Override
    public void onAdsExpanded(AdType adType) {
        nativeOnRewardedExpanded();
    }

    @Override
    public void onAdsCollapsed(AdType adType) {
        nativeOnRewardedCollapsed();
    }

    @Override
    public void onAdsClicked(AdType adType) {
        nativeOnRewardedClicked();
    }

    public native void nativeInit();

    public native void nativeOnRewarded(String currency, int amount,
            boolean isShowed);

    public native void nativeOnRewardedLoaded();

    public native void nativeOnRewardedFailed(String errorCode);

    public native void nativeOnRewardedExpanded();

    public native void nativeOnRewardedCollapsed();

    public native void nativeOnRewardedClicked();
}
