/*
 * Relays rectangle ad events to native methods. The class implements both RectAdsListener and
 * AdsListener, and each pair of matching callbacks, such as onRectLoaded and onAdsLoaded, calls
 * the same native method. Native code therefore sees one kind of notification whichever interface
 * delivers it. The constructor calls nativeInit and then registers the object through
 * setAdsListener, and the single object lives in the inherited bannerInstance field.
 */
package com.common.android.ads.jni;

import android.content.Context;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.RectAds;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.listener.RectAdsListener;

public class RectAdsJni extends RectAds implements RectAdsListener, AdsListener {
    protected RectAdsJni(Context context) {
        super(context);
        // This class does not catch a link failure here, so getInstance throws and stores nothing.
        nativeInit();
        super.setAdsListener(this);
    }

    public static RectAds getInstance(Context context) {
        if (bannerInstance == null) {
            bannerInstance = new RectAdsJni(context);
        }
        return bannerInstance;
    }

    /**
     * Delegates unchanged to the base setter.
     */
    public void setAdsListener(AdsListener listener) {
        super.setAdsListener(listener);
    }

    @Override
    public void onRectLoaded() {
        nativeOnRectLoaded();

    }

    @Override
    public void onRectFailed(AdsErrorCode error) {
        // The error must be non-null, because its toString result is what gets passed on.
        nativeOnRectFailed(error.toString());
    }

    @Override
    public void onRectClicked() {
        nativeOnRectClicked();

    }

    @Override
    public void onRectCollapsed() {
        nativeOnRectCollapsed();
    }

    @Override
    public void onRectExpanded() {
        nativeOnRectExpanded();
    }

    @Override
    public void onAdsLoaded(AdType adType) {
        nativeOnRectLoaded();
    }

    @Override
    public void onAdsFailed(AdType adType, AdsErrorCode error) {
        nativeOnRectFailed(error.toString());
    }

    @Override
    public void onAdsExpanded(AdType adType) {
        nativeOnRectExpanded();
    }

    @Override
    public void onAdsCollapsed(AdType adType) {
        nativeOnRectCollapsed();
    }

    @Override
    public void onAdsClicked(AdType adType) {
        nativeOnRectClicked();
    }

    public native void nativeInit();

    public native void nativeOnRectLoaded();

    public native void nativeOnRectFailed(String error);

    public native void nativeOnRectExpanded();

    public native void nativeOnRectCollapsed();

    public native void nativeOnRectClicked();

}
