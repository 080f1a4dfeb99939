/*
 * Keeps one AdMob rewarded video per process and acts as its own SDK listener. preload, under
 * mLock, skips the work while a load is pending, then on the UI thread takes the SDK's shared
 * rewarded ad and requests one for the base class's adId with auto-refresh turned off. The
 * callbacks keep isLoaded, mIsRewardedVideoLoading, isAdsShowing and request_times in step. A
 * failed load is retried after 5 s until the retry limit is reached. show plays a loaded ad or
 * else starts a load. A reward is passed only to listeners that implement AdsListenerWithRewarded.
 */
package com.common.android.ads.platform.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.listener.AdsListenerWithRewarded;
import com.common.android.ads.platform.BaseInterstitial;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * admob 视频广告管理类
 *
 **/
public class MkRewardedAdmob extends BaseInterstitial implements RewardedVideoAdListener {
    private static String TAG = "MkRewardedAdmob";    /**
     * 视频广告类
     */
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Counts failed loads in a row; a successful load resets it to 0.
     */
    protected int request_times = 0;
    /**
     * Number of delayed retries allowed before a failure is reported to adsListener.
     */
    protected static final int MAX_REQUEST_TIMES = 4;
    /**
     * Passed to the reward callback; it is set to false just before each reward is reported.
     */
    protected boolean isSkipped = false;

    //静态类单实例
    private static MkRewardedAdmob instance;
    //指示视频广告是否正在的预加载中
    private boolean mIsRewardedVideoLoading;
    /**
     * Guards the check of the loading flag and the context in preload.
     */
    private final Object mLock = new Object();

    /**
     * 构造函数(初始化成员变量)
     *
     * @param context
     */
    private MkRewardedAdmob(Context context) {
        super(context);
    }


    /**
     * 视频广告实单实例工厂方法
     * 一个平台只有一个实例对象
     *
     * @param context
     * @return MkRewardedAdmob
     */
    public static MkRewardedAdmob getInstance(Context context) {
        if (instance == null) {
            instance = new MkRewardedAdmob(context);
        }
        return instance;
    }


    /**
     * 视频广告初始化
     */
    public void initInterstitial() {
        // Reuses the SDK's shared rewarded ad and binds this object as its listener again on each
        // call.
        if (mRewardedVideoAd == null) {
            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        }
        mRewardedVideoAd.setRewardedVideoAdListener(this);
    }


    /**
     * 预加载一个视频广告
     * 加载广告,将广告拉到本地
     */
    public void preload() {
        synchronized (mLock) {
            if (isDebug) {
                Log.i(TAG, "JavaLog preload Rewarded ads.");
            }
            // No new request is made while a load is pending or when there is no context, which
            // must be an Activity because it is cast.
            if (!mIsRewardedVideoLoading && context != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRewardedVideoAd == null) {
                            initInterstitial();
                        }
                        // If an ad is already loaded, no request is made and isLoaded is kept.
                        if (!mRewardedVideoAd.isLoaded()) {
                            // Set on the UI thread before loadAd; the load, close and failure
                            // callbacks clear it, so the next preload can request again.
                            mIsRewardedVideoLoading = true;
                            Bundle extras = new Bundle();
                            extras.putBoolean("_noRefresh", true); // 关闭自动刷新
                            // The extras bundle is attached for the AdMob adapter only.
                            AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                            // Requests the unit in the base class's adId field, so that field must
                            // hold the unit id before preload runs.
                            mRewardedVideoAd.loadAd(adId, adRequest);
                            //广告请求上报统计
                            adsActionAnalystics("ads", "request", "rewarded");
                            isLoaded = false;
                        }
                    }
                });
            }
        }
    }


    /**
     * 视频广告是否以及加载到本地
     *
     * @return Preloaded
     */
    public boolean isPreloaded() {
        // Returns the cached flag, not the SDK's own loaded state.
        return isLoaded;
    }

    /**
     * 展示视频广告
     *
     * @return 是否展示
     */
    public boolean show() {
        if (isDebug) {
            Log.i(TAG, "Javalog show Rewarded ads");
        }
        boolean showSuccess = false;
        if (isAdsShowing) {
            showSuccess = true;
        } else {
            // The SDK state is checked again inside the runnable; true is returned as soon as the
            // show is posted.
            if (isLoaded && context != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRewardedVideoAd.isLoaded()) {
                            mRewardedVideoAd.show();
                        }
                    }
                });
                showSuccess = true;
            } else {
                // With nothing loaded, show starts a load and returns false.
                preload();
            }
        }
        return showSuccess;
    }

    /**
     * Sets whether this interstitial will autoshow when banner ad bar be clicked.
     *
     * @param autoShow true or false.
     */
    @Override
    public void setAutoShow(boolean autoShow) {
        isAutoShow = autoShow;
    }

    @Override
    public boolean isAutoShow() {
        return isAutoShow;
    }

    @Override
    public void onDestroy() {
        // Frees the SDK ad only if one was created.
        if (mRewardedVideoAd != null)
            mRewardedVideoAd.destroy();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        if (isDebug) {
            Log.i(TAG, "JavaLog onRewardedVideoLoadSuccess.");
        }
        if (adsListener != null) {
            adsListener.onAdsLoaded(AdType.AdTypeRewardedAds);
        }
        adsActionAnalystics("ads", "load", "rewarded");
        // Marks the ad ready, ends the pending load and resets the failure count for the next
        // round of retries.
        isLoaded = true;
        mIsRewardedVideoLoading = false;
        request_times = 0;
    }

    @Override
    public void onRewardedVideoAdOpened() {
        if (isDebug) {
            Log.i(TAG, "JavaLog onRewardedVideoExpanded.");
        }
        if (adsListener != null) {
            adsListener.onAdsExpanded(AdType.AdTypeRewardedAds);
        }
        adsActionAnalystics("ads", "impression", "rewarded");
        isLoaded = true;
        // Marks the ad as on screen, so show calls return true until the close callback clears the
        // flag.
        isAdsShowing = true;
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        if (isDebug) {
            Log.i(TAG, "JavaLog onRewardedVideoClosed.");
        }
        // 延时再将广告展开flag置否
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isAdsShowing = false;
                if (adsListener != null) {
                    adsListener.onAdsCollapsed(AdType.AdTypeRewardedAds);
                }
            }
        }, 300);
        adsActionAnalystics("ads", "collapse", "rewarded");
        // No new load is started here; the next show or preload call requests one.
        isLoaded = false;
        mIsRewardedVideoLoading = false;
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        if (isDebug) {
            Log.i(TAG, "JavaLog onRewarded.");
            Log.i(TAG, "JavaLog Reward name : " + rewardItem.getType());
            Log.i(TAG, "JavaLog Reward amount : " + rewardItem.getAmount());
        }
        isSkipped = false;
        // Only a listener that implements AdsListenerWithRewarded gets the reward type, amount and
        // skip flag.
        if (adsListener != null && adsListener instanceof AdsListenerWithRewarded) {
            ((AdsListenerWithRewarded) adsListener).onRewarded(rewardItem.getType(), rewardItem.getAmount(), isSkipped);
        }
        adsActionAnalystics("ads", "collapse", "rewarded");
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        // Both flags are cleared first, so the retry's preload is not blocked by a pending-load
        // flag.
        isLoaded = false;
        mIsRewardedVideoLoading = false;
        // Example: with MAX_REQUEST_TIMES 4, four failures in a row each schedule a retry 5 s
        // later; the fifth is reported as UNSPECIFIED. A load starts the count again.
        if (request_times >= MAX_REQUEST_TIMES) {
            if (isDebug) {
                Log.i(TAG, "JavaLog: rewarded video is not available with an error");
            }
            if (adsListener != null) {
                adsListener.onAdsFailed(AdType.AdTypeRewardedAds, AdsErrorCode.UNSPECIFIED);
            }
        } else {
            if (isDebug) {
                Log.i(TAG, "JavaLog: rewarded video is not available ,will try to reload it after 5sec. ");
            }
            // 延迟5s再进行重缓存。
            Handler handler = new Handler(Looper.getMainLooper());
            // The retry goes through preload, which sends no request if an ad was loaded in the
            // meantime.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    preload();
                }
            }, 5000);
            // The count rises when the retry is scheduled, before it runs 5 s later.
            request_times++;
        }
    }
}
