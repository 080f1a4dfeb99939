/*
 * Exposes one process-wide interstitial object that forwards every call to a BaseInterstitial
 * taken from MkInterstitialAdmob. The first getInstance(context) builds the object and init()
 * picks the backing ad. After that, the no-argument getInstance() returns the same object. Each
 * forwarding method checks the backing ad for null first, so with no backing ad the boolean
 * queries answer false and the void calls do nothing.
 */
package com.common.android.ads;

import android.content.Context;
import android.util.Log;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.BaseInterstitial;
import com.common.android.ads.platform.admob.MkInterstitialAdmob;

public class InterstitialAds {
    protected BaseInterstitial mInterstitial;
    private Context context;
    protected static InterstitialAds instance = null;

    /**
     * Once the instance exists, the context passed here is ignored; only the first caller's
     * context is kept.
     */
    public static InterstitialAds getInstance(Context context) {
        if(instance == null) {
            instance = new InterstitialAds(context);
        }
        return instance;
    }

    protected InterstitialAds(Context context) {
        this.context = context;
        init();
    }

    protected void init() {
        // Runs from the constructor, so an override in a subclass executes before that subclass's
        // own field initializers have run.
        mInterstitial = MkInterstitialAdmob.getInstance(context);
    }

    /*******************************************
     * 预加载广告，在 Activity 的 onCreate 中调用 否则回调不到
     * {@link AdsListener}
     *******************************************/
    public void preload() {
        if (mInterstitial != null)
            mInterstitial.preload();
    }

    /*******************************************
     * 检测广告是否载入完成
     *******************************************/
    public boolean isPreloaded() {
        // Readiness comes from the backing ad's isLoad(), and is false when no backing ad exists.
        return mInterstitial != null ? mInterstitial.isLoad() : false;
    }

    /*******************************************
     * 载入完成后显示广告
     * {@link AdsListener}
     *******************************************/
    public boolean show() {
        return mInterstitial != null ? mInterstitial.show() : false;
    }

    /*******************************************
     * 当广告载入成功后，自动显示
     *******************************************/
    public void setAutoShow(boolean isAuto) {
        if (mInterstitial != null)
            mInterstitial.setAutoShow(isAuto);
    }

    /*******************************************
     * 返回自动显示状态
     *******************************************/
    public boolean isAutoShow() {
        return mInterstitial != null ? mInterstitial.isAutoShow() : false;
    }

    public void setDebugMode(boolean isDebug) {
        if (mInterstitial != null)
            mInterstitial.setDebug(isDebug);
    }

    public void setAdsListener(AdsListener listener) {
        if (mInterstitial != null)
            mInterstitial.setAdsListener(listener);
    }

    public void onDestroy() {
        if (mInterstitial != null) {
            mInterstitial.onDestroy();
        }
    }


    public void setAdsAnalyticsListener(AdsAnalyticsListener adsAnalyticsListener) {
        if(mInterstitial != null) {
            mInterstitial.setAdsAnalyticsListener(adsAnalyticsListener);
        }

    }

    /**
     * Never creates the instance: before getInstance(context) has run, it logs and returns null,
     * so callers must check the result.
     */
    public static InterstitialAds getInstance() {
        if (instance == null) {
            Log.i("InterstitialAds", "The instance is null,You should call 'InterstitialAds.getInstance(context)' to initialize frist!");
        }
        return instance;
    }

}
