/*
 * Singleton wrapper for a rewarded ad, backed by the BaseInterstitial that MkRewardedAdcolony
 * supplies for the first context given. Every call is forwarded only when that backing ad is
 * non-null, and the queries otherwise return false. Unlike InterstitialAds, readiness is read
 * through isPreloaded() and can be set directly through setPreloadState.
 */
package com.common.android.ads;

import android.content.Context;
import android.util.Log;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.BaseInterstitial;
import com.common.android.ads.platform.adcolony.MkRewardedAdcolony;

/**
 * 使用方法与 InterstitialAd 一致，参考 InterstitialAds .java
 */

public class RewardedAds {
    protected Context context;
    private BaseInterstitial mRewarded;

    protected static RewardedAds _instance = null;

    /**
     * Later contexts are ignored once the instance exists.
     */
    public static RewardedAds getInstance(Context context) {
        if (_instance == null) {
            _instance = new RewardedAds(context);
        }
        return _instance;
    }

    protected RewardedAds(Context context) {
        this.context = context;
        init();
    }

    /**
     * Public, so a caller can run it again to reassign the backing ad from
     * MkRewardedAdcolony.getInstance with the stored context.
     */
    public void init() {

        mRewarded = MkRewardedAdcolony.getInstance(context);

    }

    /**
     * Logs and returns null when no instance has been built yet.
     */
    public static RewardedAds getInstance() {
        if (_instance == null) {
            Log.i("RewardedAds", "The instance is null,You should call 'RewardedAds.getInstance(context)' to initialize frist!");
        }
        return _instance;
    }

    public void setAdsListener(AdsListener listener) {
        if (mRewarded != null) mRewarded.setAdsListener(listener);
    }


    /*******************************************
     * 预加载广告，在 Activity 的 onCreate 中调用 否则回调不到
     *******************************************/
    public void preload() {
        if (mRewarded != null) mRewarded.preload();
    }

    /*******************************************
     * 检测广告是否载入完成
     *
     * @return
     *******************************************/
    public boolean isPreloaded() {
        return mRewarded != null ? mRewarded.isPreloaded() : false;
    }

    /**
     * Sets the backing ad's loaded state directly via setLoad; no load request is made.
     */
    public void setPreloadState(boolean isLoaded) {
        if(mRewarded != null)  mRewarded.setLoad(isLoaded);
    }

    /*******************************************
     * 载入完成后显示广告
     *******************************************/
    public boolean show() {
        // Returns false without a backing ad; otherwise it returns whatever the backing ad's
        // show() reports.
        return mRewarded != null ? mRewarded.show() : false;
    }

    /*******************************************
     * 当广告载入成功后，自动显示
     *******************************************/
    public void setAutoShow(boolean isAuto) {
        if (mRewarded != null) {
            mRewarded.setAutoShow(isAuto);
        }
    }

    public boolean isAutoShow() {
        return mRewarded != null ? mRewarded.isAutoShow() : false;
    }

    public void setDebugMode(boolean isDebug) {
        if (mRewarded != null) {
            mRewarded.setDebug(isDebug);
        }
    }

    /**
     * Call in Activity.onDestory();
     */
    public void onDestroy() {
        if (mRewarded != null)
            mRewarded.onDestroy();
    }

    public void setAdsAnalyticsListener(AdsAnalyticsListener adsAnalyticsListener) {
        if(mRewarded != null) {
            mRewarded.setAdsAnalyticsListener(adsAnalyticsListener);
        }

    }
}
