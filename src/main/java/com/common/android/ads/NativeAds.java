/*
 * Wraps a singleton around a MkNativeFAN native ad, which is built only when
 * layoutInflatorFormViewBinder supplies a view binder. Until then every call does nothing and
 * getAdView() returns null. The binder must therefore be set before loadAds, show or the listener
 * setters have any effect. The listener setters pass their argument straight to the current native
 * ad and do not store it in this object.
 */
package com.common.android.ads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.fan.MkNativeFAN;

import java.util.HashMap;
import java.util.Map;

/**
 * 在 layout 布局中添加其各个组件，然后调用 {@link #layoutInflatorFormViewBinder(NativeViewBinder)} 进行初始化
 */

public class NativeAds {
    protected Context context;
    protected String mUnitId;
    protected AdsListener mListener;
    @NonNull
    protected Map<String, Integer> extras;
    protected int layoutId, titleId, textId, callToActionId;
    protected int mainImageId, iconImageId;

    protected MkNativeFAN mkNativeFAN;


    protected NativeAds(Context context) {
        this.context = context;
        extras = new HashMap<>();
    }

    protected static NativeAds instance = null;

    /**
     * As with the other singletons, only the first context passed in is kept.
     */
    public static NativeAds getInstace(Context context) {
        if (instance == null) {
            instance = new NativeAds(context);
        }
        return instance;
    }

    public void layoutInflatorFormViewBinder(@NonNull NativeViewBinder viewBinder) {
        // Each call builds a fresh MkNativeFAN, so listeners set on an earlier one must be set
        // again afterwards.
        mkNativeFAN = new MkNativeFAN(context, viewBinder);
    }

    public void loadAds() {
        if (mkNativeFAN != null)
            mkNativeFAN.loadAd();
    }

    public View getAdView() {
        // Null until a view binder has been supplied.
        return mkNativeFAN == null ? null : mkNativeFAN.getAdView();
    }

    public void setAdsListener(AdsListener listener) {
        if(mkNativeFAN != null) {
            mkNativeFAN.setAdsListener(listener);
        }
    }


    public void setAdsAnalyticsListener(AdsAnalyticsListener listener) {
        if(mkNativeFAN != null) {
            mkNativeFAN.setAdsAnalyticsListener(listener);
        }
    }

    public void destory() {
        if(mkNativeFAN != null) {
            mkNativeFAN.destory();
        }
    }

    public void show() {
        if(mkNativeFAN != null) {
            mkNativeFAN.show();
        }
    }

    public static final String TABLET_NATIVE_KEY = "MoPub_tablet_native";
    public static final String PHONE_NATIVE_KEY = "MoPub_phone_native";
}
